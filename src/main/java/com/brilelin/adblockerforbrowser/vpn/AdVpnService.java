/*
 * Runs a VPN that catches DNS traffic and blocks listed hosts. onStartCommand turns commands into
 * a foreground notification and starts or stops one filtering thread. That thread loads the packs,
 * opens the tun, and reads packets in a loop. handlePacket parses each query, records it, and
 * either writes a not-found reply itself or forwards the query on another thread. Replies are
 * built by reply and written to the tun through the shared, synchronized write.
 */
package com.brilelin.adblockerforbrowser.vpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.brilelin.adblockerforbrowser.Configuration;
import com.brilelin.adblockerforbrowser.FileHelper;
import com.brilelin.adblockerforbrowser.MainActivity;
import com.brilelin.adblockerforbrowser.R;
import com.brilelin.adblockerforbrowser.database.StatRecord;

import org.joda.time.DateTime;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The VPN that blocks ads. Only the DNS server address that it hands the device is routed into the
 * tun: each IPv4/UDP DNS query for a host that a pack in state 0 lists, and no pack in state 1, is
 * answered at once as not found; every other query goes to the upstream DNS server of the
 * settings. Each query is saved as a StatRecord.
 */
public class AdVpnService extends VpnService implements Runnable {
    /** Extra of the start intent: the Command's ordinal. */
    public static final String COMMAND = "COMMAND";
    private static final String TAG = "AdVpnService";
    private static final String CHANNEL = "vpn";
    private static final int NOTIFICATION_ID = 1;
    private static final byte[] TUN_ADDRESS = {10, 111, 22, 1};
    private static final byte[] DNS_ADDRESS = {10, 111, 22, 2};

    /**
     * Static, so the activity can read the state without binding to the service; volatile, because
     * the UI reads it from another thread.
     */
    private static volatile boolean running;
    private Thread thread;
    /**
     * Set by the filtering thread and closed from the main thread in stopFiltering; the close also
     * ends a read that is in progress.
     */
    private volatile ParcelFileDescriptor tun;

    public static boolean isRunning() {
        return running;
    }

    public static Intent getIntent(Context context, Command command) {
        return new Intent(context, AdVpnService.class).putExtra(COMMAND, command.ordinal());
    }

    /** Starts the VPN after a boot when the user has already given consent; else does nothing. */
    public static void checkStartVpnOnBoot(Context context) {
        if (VpnService.prepare(context) == null) {
            ContextCompat.startForegroundService(context, getIntent(context, Command.START));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart by the system after the process was killed comes without an intent.
        int command = intent == null ? Command.START.ordinal() : intent.getIntExtra(COMMAND, Command.START.ordinal());
        // The extra holds an ordinal, so the order of the Command constants must stay fixed.
        switch (Command.values()[command]) {
            case START:
            // RESUME does the same as START; startFiltering does nothing if a thread is already
            // running.
            case RESUME:
                running = true;
                startForeground(NOTIFICATION_ID, notification(false));
                startFiltering();
                break;
            // Pausing keeps the service in the foreground, showing the resume action, and running
            // stays true.
            case PAUSE:
                stopFiltering();
                startForeground(NOTIFICATION_ID, notification(true));
                break;
            case STOP:
                stopFiltering();
                running = false;
                stopForeground(true);
                stopSelf();
                break;
        }
        // START_STICKY lets the system restart the service after its process is killed; that
        // restart arrives with the null intent handled above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopFiltering();
        running = false;
        super.onDestroy();
    }

    private Notification notification(boolean paused) {
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        return new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_state_deny)
                .setContentTitle(getString(paused ? R.string.vpn_paused : R.string.vpn_running))
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE))
                .addAction(0, getString(paused ? R.string.action_resume : R.string.action_pause), action(paused ? Command.RESUME : Command.PAUSE))
                .addAction(0, getString(R.string.action_stop), action(Command.STOP))
                .build();
    }

    private PendingIntent action(Command command) {
        // Each command uses its ordinal as request code, so the pause, resume and stop intents
        // stay separate PendingIntents and do not replace each other.
        return PendingIntent.getService(this, command.ordinal(), getIntent(this, command), PendingIntent.FLAG_IMMUTABLE);
    }

    private void startFiltering() {
        if (thread == null) {
            thread = new Thread(this, TAG);
            thread.start();
        }
    }

    private void stopFiltering() {
        if (thread != null) {
            // Interrupting stops the loop at its next check, and closing the tun ends a read that
            // is waiting.
            thread.interrupt();
            thread = null;
            close(tun);
        }
    }

    private static void close(ParcelFileDescriptor tun) {
        try {
            if (tun != null) tun.close();
        } catch (IOException e) {
            Log.w(TAG, "Could not close the tun", e);
        }
    }

    /** Loads the hosts to block, opens the tun and answers the DNS queries read from it. */
    @Override
    public void run() {
        // A local copy, so the finally block closes the tun this thread opened even after another
        // thread has replaced the field.
        ParcelFileDescriptor tun = null;
        try {
            Configuration config = FileHelper.loadCurrentSettings(this);
            List<Configuration.Item> enabled = new ArrayList<>();
            for (Configuration.Item item : config.hosts.items) {
                // State 2 is off, so those packs are neither fetched nor read.
                if (item.state != 2) enabled.add(item);
            }
            FileHelper.downloadMissing(this, enabled);
            Set<String> denied = new HashSet<>();
            Set<String> allowed = new HashSet<>();
            for (Configuration.Item item : enabled) {
                // A pack whose fetch failed has no local copy and is skipped instead of failing
                // the whole start.
                if (FileHelper.getItemFile(this, item).exists()) {
                    FileHelper.readHosts(this, item, item.state == 0 ? denied : allowed);
                }
            }
            // Allow beats deny: a host listed by both a state-0 pack and a state-1 pack is not
            // blocked.
            denied.removeAll(allowed);
            InetSocketAddress upstream = new InetSocketAddress(config.upstreamDns, config.upstreamDnsPort);

            // Loading and fetching can be slow; a stop during that time ends the thread before the
            // tun is opened.
            if (Thread.currentThread().isInterrupted()) return;
            // Only the DNS address is routed (/32), so all other traffic bypasses the tun.
            tun = this.tun = new Builder()
                    .addAddress(InetAddress.getByAddress(TUN_ADDRESS), 24)
                    .addDnsServer(InetAddress.getByAddress(DNS_ADDRESS))
                    .addRoute(InetAddress.getByAddress(DNS_ADDRESS), 32)
                    .establish();
            // establish gives null when the app has no VPN consent.
            if (tun == null) {
                Log.w(TAG, "No VPN consent");
                return;
            }
            FileInputStream in = new FileInputStream(tun.getFileDescriptor());
            FileOutputStream out = new FileOutputStream(tun.getFileDescriptor());
            // The buffer is larger than any packet the tun hands over; each packet is copied out
            // at its own length.
            byte[] buffer = new byte[32767];
            int length;
            // The tun does not block: an empty read waits a little and tries again.
            while (!Thread.currentThread().isInterrupted() && (length = in.read(buffer)) >= 0) {
                if (length == 0) {
                    Thread.sleep(100);
                } else {
                    handlePacket(Arrays.copyOf(buffer, length), denied, upstream, out);
                }
            }
        } catch (IOException | InterruptedException e) {
            Log.i(TAG, "Filtering ended: " + e);
        } finally {
            close(tun);
        }
    }

    private void handlePacket(byte[] packet, Set<String> denied, InetSocketAddress upstream, FileOutputStream out) throws IOException {
        // Anything that is not an IPv4/UDP packet to port 53 is dropped without a reply.
        int dns = dnsOffset(packet);
        if (dns < 0) return;
        // The question name starts right after the 12-byte DNS header.
        int questionEnd = dns + 12;
        StringBuilder host = new StringBuilder();
        // Labels are length-prefixed; for example the bytes 3 a d s 3 c o m 0 give "ads.com".
        // Math.min keeps a label that runs past the packet end from reading beyond it.
        while (questionEnd < packet.length && packet[questionEnd] != 0) {
            int label = packet[questionEnd] & 0xff;
            if (host.length() > 0) host.append('.');
            host.append(new String(packet, questionEnd + 1, Math.min(label, packet.length - questionEnd - 1), StandardCharsets.US_ASCII));
            questionEnd += label + 1;
        }
        // Adds the name's ending zero byte plus the 2-byte QTYPE and 2-byte QCLASS, so questionEnd
        // ends just past the question.
        questionEnd += 5; // the name's last zero, QTYPE and QCLASS
        // A question cut short by the packet's end is dropped.
        if (questionEnd > packet.length) return;
        String name = host.toString().toLowerCase(Locale.ROOT);
        boolean blocked = denied.contains(name);

        StatRecord record = new StatRecord();
        record.setHost_name(name);
        record.setHost_status(blocked ? "Blocked" : "Allowed");
        record.setRequest_size(String.valueOf(packet.length));
        record.setRequest_date(DateTime.now().toString());
        // Each query is saved with the current time, before it is answered.
        record.save();

        if (blocked) {
            // The question alone, as a response with the "name error" (not found) code.
            byte[] answer = Arrays.copyOfRange(packet, dns, questionEnd);
            // Sets the response bit in the flags.
            answer[2] |= (byte) 0x80;
            // Flag byte 0x83 is recursion-available plus response code 3, the not-found code.
            answer[3] = (byte) 0x83;
            // Zeroes the answer, authority and additional counts, because everything after the
            // question was cut off; the question count is kept.
            Arrays.fill(answer, 6, 12, (byte) 0);
            write(out, reply(packet, answer));
        } else {
            // Each forwarded query has its own thread, so a slow upstream server cannot stall the
            // tun loop.
            new Thread(() -> forward(packet, dns, upstream, out)).start();
        }
    }

    /** Where the DNS message of an IPv4/UDP packet to port 53 starts, or -1 for any other packet. */
    private static int dnsOffset(byte[] packet) {
        // 28 bytes is the smallest IPv4 (20) plus UDP (8) packet; the high nibble is the IP
        // version, and byte 9 is the protocol, with 17 for UDP.
        if (packet.length < 28 || (packet[0] >> 4) != 4 || packet[9] != 17) return -1;
        // The low nibble counts 32-bit words, so 0x45 gives a 20-byte IP header.
        int udp = (packet[0] & 0x0f) * 4;
        // Checks the UDP destination port (bytes 2 and 3 of the UDP header) and that the 8-byte
        // UDP header plus the 12-byte DNS header fit in the packet.
        boolean toDns = udp + 20 <= packet.length && packet[udp + 2] == 0 && packet[udp + 3] == 53;
        return toDns ? udp + 8 : -1;
    }

    private void forward(byte[] packet, int dns, InetSocketAddress upstream, FileOutputStream out) {
        try (DatagramSocket socket = new DatagramSocket()) {
            // protect sends this socket outside the VPN, so the forwarded query does not loop back
            // into the tun.
            protect(socket);
            // Without an answer in 10 seconds, receive throws and the query gets no reply.
            socket.setSoTimeout(10000);
            // Only the DNS message is sent; the upstream server sees a plain UDP query.
            socket.send(new DatagramPacket(packet, dns, packet.length - dns, upstream));
            DatagramPacket response = new DatagramPacket(new byte[4096], 4096);
            socket.receive(response);
            write(out, reply(packet, Arrays.copyOf(response.getData(), response.getLength())));
        } catch (IOException e) {
            Log.w(TAG, "No answer from the upstream DNS server", e);
        }
    }

    /**
     * The tun loop and the forwarding threads write at the same time; the lock keeps each packet
     * in one whole write.
     */
    private static synchronized void write(FileOutputStream out, byte[] packet) throws IOException {
        out.write(packet);
    }

    /** An IPv4/UDP packet that carries the DNS message back to the sender of the query packet. */
    private static byte[] reply(byte[] query, byte[] message) {
        // Swaps the query's addresses and ports, so the reply goes from the DNS address back to
        // the asker.
        int udp = (query[0] & 0x0f) * 4;
        // A fixed 20-byte IP header with no options plus 8 bytes of UDP; for example a 30-byte
        // message gives a 58-byte packet.
        byte[] packet = new byte[28 + message.length];
        packet[0] = 0x45;
        putShort(packet, 2, packet.length);
        packet[8] = 64; // time to live
        packet[9] = 17; // UDP
        // The query's destination address (bytes 16 to 19) becomes the source, and its source
        // (bytes 12 to 15) becomes the destination.
        System.arraycopy(query, 16, packet, 12, 4);
        System.arraycopy(query, 12, packet, 16, 4);
        int sum = 0;
        // Ones' complement sum of the header's 16-bit words; the checksum field is still zero
        // here, as the sum requires.
        for (int i = 0; i < 20; i += 2) sum += ((packet[i] & 0xff) << 8) | (packet[i + 1] & 0xff);
        while ((sum >> 16) != 0) sum = (sum & 0xffff) + (sum >> 16);
        putShort(packet, 10, ~sum);
        // The query's destination port, 53, becomes the source port, and its source port becomes
        // the destination.
        System.arraycopy(query, udp + 2, packet, 20, 2);
        System.arraycopy(query, udp, packet, 22, 2);
        putShort(packet, 24, 8 + message.length); // the UDP checksum stays 0: optional over IPv4
        System.arraycopy(message, 0, packet, 28, message.length);
        return packet;
    }

    private static void putShort(byte[] packet, int offset, int value) {
        packet[offset] = (byte) (value >> 8);
        packet[offset + 1] = (byte) value;
    }
}
