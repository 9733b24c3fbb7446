/*
 * Stores one row per observed request in an ActiveAndroid table, with the host name, a status
 * string, a size and a date all kept as text. Static query helpers read the table back in
 * different shapes: one row per host, blocked rows with or without grouping, allowed rows grouped
 * per host, or every row for one host. Status filters match the exact strings "Blocked" and
 * "Allowed", so rows must be saved with those spellings to be counted.
 */
package com.brilelin.adblockerforbrowser.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * The column names in the annotations below are the names the raw query strings in this class
 * refer to.
 */
@Table(name = "StatRecord")
public class StatRecord extends Model {


    @Column(name = "host_name")
    public String host_name;
    @Column(name = "host_status")
    public String host_status;
    @Column(name = "request_size")
    public String request_size;
    @Column(name = "request_date")
    public String request_date;

    /**
     * ActiveAndroid builds rows read from the table through this no-argument constructor.
     */
    public StatRecord() {
    }

    public String getHost_name() {
        return host_name;
    }

    public void setHost_name(String host_name) {
        this.host_name = host_name;
    }

    public String getHost_status() {
        return host_status;
    }

    public void setHost_status(String host_status) {
        this.host_status = host_status;
    }

    public String getRequest_size() {
        return request_size;
    }

    public void setRequest_size(String request_size) {
        this.request_size = request_size;
    }

    public String getRequest_date() {
        return request_date;
    }

    public void setRequest_date(String request_date) {
        this.request_date = request_date;
    }

    /**
     * Grouping on host_name gives one row per host, so the size, date and status on each returned
     * row come from only one of that host's rows.
     */
    public static List<StatRecord> getAll() {
        return new Select()
                .distinct()
                .from(StatRecord.class)
                .groupBy("host_name")
                .execute();
    }

    /**
     * Not grouped, so each blocked request is its own row: three blocked rows for two hosts return
     * 3 here but 2 from blockedGroupedRequest.
     */
    public static List<StatRecord> blockedRequest() {
        return new Select()
                .from(StatRecord.class)
                .where("host_status = ?", "Blocked")
                .execute();
    }
    public static List<StatRecord> blockedGroupedRequest() {
        return new Select()
                .from(StatRecord.class)
                .where("host_status = ?", "Blocked")
                .groupBy("host_name")
                .execute();
    }



    /**
     * Grouped per host like blockedGroupedRequest, so this counts hosts, not individual allowed
     * requests.
     */
    public static List<StatRecord> allowedRequest() {
        return new Select()
                .from(StatRecord.class)
                .where("host_status = ?", "Allowed")
                .groupBy("host_name")
                .execute();
    }

    public static List<StatRecord> getHostRecord(String host) {
        return new Select()
                .from(StatRecord.class)
                .where("host_name = ?",host)
                .execute();
    }

    /**
     * Removes every row, with no filter.
     */
    public static void DeleteData() {
        new Delete().from(StatRecord.class).execute();
    }


}
