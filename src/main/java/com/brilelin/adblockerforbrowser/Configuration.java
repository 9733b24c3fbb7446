/*
 * Plain fields that Gson maps to and from the saved settings JSON; the screens and the VPN service
 * read this tree, and the screens edit the items in place.
 */
package com.brilelin.adblockerforbrowser;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings, kept by FileHelper as JSON in app storage: the hosts packs and the DNS server
 * that queries not blocked are forwarded to.
 */
public class Configuration {
    public String upstreamDns;
    /**
     * Paired with upstreamDns to form the address that the VPN forwards queries to when they are
     * not blocked.
     */
    public int upstreamDnsPort;
    public Hosts hosts = new Hosts();

    public static class Hosts {
        public List<Item> items = new ArrayList<>();
    }

    /** A hosts pack; location is the address of its hosts file; state 0 deny, 1 allow, 2 off. */
    public static class Item {
        public String title;
        public String location;
        public int state;
    }
}
