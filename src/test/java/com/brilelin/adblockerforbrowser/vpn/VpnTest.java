/*
 * Runs AdVpnService under Robolectric with a loopback TCP socket as its tun and a loopback UDP
 * socket as upstream DNS, then writes raw DNS queries into the tun and reads the replies. Three
 * packs with states 0, 1 and 2 let blocked and forwarded answers be told apart by the reply byte
 * and the StatRecord rows written. Other tests follow the notification's commands, the boot
 * receiver and the start button through consent; stopVpn closes both sides after each test.
 */
package com.brilelin.adblockerforbrowser.vpn;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.widget.Button;

import com.brilelin.adblockerforbrowser.AppCase;
import com.brilelin.adblockerforbrowser.Configuration;
import com.brilelin.adblockerforbrowser.FileHelper;
import com.brilelin.adblockerforbrowser.MainActivity;
import com.brilelin.adblockerforbrowser.R;
import com.brilelin.adblockerforbrowser.database.StatRecord;
import com.brilelin.adblockerforbrowser.utils.SharedPref;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Both shadows apply to every test here: one replaces Builder.establish, the other
 * VpnService.protect for datagram sockets.
 */
@Config(shadows = {VpnTest.ShadowTunBuilder.class, VpnTest.ShadowProtect.class})
public class VpnTest extends AppCase {
    /** The test's ends of the tuns the service opened. */
    static final BlockingQueue<Socket> tuns = new LinkedBlockingQueue<>();

    /** A loopback TCP connection stands in for the tun: the service reads and writes one end. */
    @Implements(VpnService.Builder.class)
    public static class ShadowTunBuilder {
        @Implementation
        protected ParcelFileDescriptor establish() throws Exception {
            // The listener only pairs the two ends and is closed on return; both connected ends
            // stay open.
            try (ServerSocketChannel listener = ServerSocketChannel.open()) {
                listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
                Socket device = new Socket(InetAddress.getLoopbackAddress(), listener.socket().getLocalPort());
                SocketChannel end = listener.accept();
                // The channel's private descriptor is taken by reflection so the service's reads
                // and writes go through this TCP connection.
                Field fd = end.getClass().getDeclaredField("fd");
                fd.setAccessible(true);
                FileDescriptor descriptor = (FileDescriptor) fd.get(end);
                // A missing reply then fails after ten seconds instead of hanging the test.
                device.setSoTimeout(10000);
                tuns.add(device);
                // /dev/null only gives the wrapper a real descriptor to hold; getFileDescriptor
                // returns the socket's instead.
                return new ParcelFileDescriptor(ParcelFileDescriptor.open(new File("/dev/null"), ParcelFileDescriptor.MODE_READ_ONLY)) {
                    @Override
                    public FileDescriptor getFileDescriptor() {
                        return descriptor;
                    }

                    @Override
                    public void close() throws IOException {
                        // Closing the service's descriptor closes the test's end, which is how a
                        // pause is seen as tun.isClosed.
                        device.close();
                    }
                };
            }
        }
    }

    /** Android's protect reads a field that the JVM's DatagramSocket lacks; here there is no VPN to bypass. */
    @Implements(VpnService.class)
    public static class ShadowProtect extends ShadowVpnService {
        @Implementation
        protected boolean protect(DatagramSocket socket) {
            // Reports success without doing anything, so the upstream socket is used as is.
            return true;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private DatagramSocket responder;
    private ServiceController<AdVpnService> service;
    // The state-2 pack, kept to check that its file is never written.
    private Configuration.Item off;

    @Before
    public void settings() throws IOException {
        tuns.clear();
        // The upstream DNS server: answers each query with its own message, flagged as an answer.
        responder = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // The thread loops until stopVpn closes the socket, which makes receive throw.
        new Thread(() -> {
            try {
                while (true) {
                    DatagramPacket query = new DatagramPacket(new byte[512], 512);
                    responder.receive(query);
                    // Echoes the query with only the flag bytes changed, so id and question come
                    // back unchanged.
                    byte[] answer = Arrays.copyOf(query.getData(), query.getLength());
                    answer[2] |= (byte) 0x80;
                    // Forwarded hosts read 0x80 in the first test, the value set here; blocked
                    // hosts read 0x83, so that byte shows which side answered.
                    answer[3] = (byte) 0x80;
                    responder.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
                }
            } catch (IOException closed) {
                // the test is over
            }
        }).start();
        Configuration config = new Configuration();
        config.upstreamDns = "127.0.0.1";
        // Upstream is the responder's ephemeral loopback port, so no query leaves the machine.
        config.upstreamDnsPort = responder.getLocalPort();
        config.hosts.items.add(item(serve("/deny", "# ads\n0.0.0.0 ads.example\ntracker.example # too\n0.0.0.0 friend.example\n"), 0));
        config.hosts.items.add(item(serve("/allow", "friend.example\n"), 1));
        config.hosts.items.add(off = item(serve("/off", "news.example\n"), 2));
        FileHelper.writeSettings(app, config);
        new SharedPref(app).saveIsFirst("false");
    }

    @After
    public void stopVpn() {
        responder.close();
        if (service != null) service.destroy();
        // Restores a non-null prepare result, which bootStartsTheVpnOnlyAfterConsent replaces with
        // null.
        ShadowVpnService.setPrepareResult(new Intent());
    }

    private Socket start() throws InterruptedException {
        service = Robolectric.buildService(AdVpnService.class, AdVpnService.getIntent(app, Command.START)).create().startCommand(0, 1);
        // Null if establish was not reached within ten seconds.
        return tuns.poll(10, SECONDS);
    }

    private void send(Command command) {
        service.withIntent(AdVpnService.getIntent(app, command)).startCommand(0, 2);
    }

    /** The title of the notification's first action, checked to send its command. */
    private String firstAction(Command command) {
        Notification.Action action = shadowOf(service.get()).getLastForegroundNotification().actions[0];
        // The pending intent must carry the command's ordinal under COMMAND; -1 means none.
        assertEquals(command.ordinal(), shadowOf(action.actionIntent).getSavedIntent().getIntExtra(AdVpnService.COMMAND, -1));
        return action.title.toString();
    }

    /** Sends an IPv4/UDP DNS query for host into the tun; returns the reply's rcode byte. */
    private static int ask(Socket tun, String host) throws IOException {
        ByteArrayOutputStream query = new ByteArrayOutputStream();
        query.write(new byte[]{69, 0, 0, 0, 0, 0, 0, 0, 64, 17, 0, 0, 10, 111, 22, 1, 10, 111, 22, 2, -61, 80, 0, 53, 0, 0, 0, 0,
                18, 52, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        // Each label goes length first, so "ads.example" becomes 3, "ads", 7, "example".
        for (String label : host.split("\\.")) {
            query.write(label.length());
            query.write(label.getBytes(StandardCharsets.US_ASCII));
        }
        query.write(new byte[]{0, 0, 1, 0, 1});
        tun.getOutputStream().write(query.toByteArray());
        byte[] reply = new byte[1500];
        // Blocked and forwarded replies alike must equal the query's length and arrive in one
        // read.
        assertEquals(query.size(), tun.getInputStream().read(reply));
        // Addresses and ports swapped, the query's id kept.
        assertArrayEquals(new byte[]{10, 111, 22, 2, 10, 111, 22, 1, 0, 53, -61, 80}, Arrays.copyOfRange(reply, 12, 24));
        assertEquals(52, reply[29]);
        // Masked so 0x83 compares as 131, not a negative byte.
        return reply[31] & 0xff;
    }

    @Test
    public void answersListedHostsAsNotFoundAndForwardsTheRest() throws Exception {
        Socket tun = start();
        assertEquals(0x83, ask(tun, "ads.example"));
        // Matching ignores case: Tracker.example is blocked though the pack lists it lowercase.
        assertEquals(0x83, ask(tun, "Tracker.example"));
        // news.example is listed only by the state-2 pack and friend.example is allowed, so both
        // are forwarded.
        assertEquals(0x80, ask(tun, "news.example"));
        assertEquals(0x80, ask(tun, "friend.example"));

        assertEquals(2, StatRecord.blockedRequest().size());
        StatRecord allowed = StatRecord.getHostRecord("friend.example").get(0);
        assertEquals("Allowed", allowed.host_status);
        // The allowed row is stored with a date already in the past when read.
        assertTrue(new DateTime(allowed.request_date).isBeforeNow());
        assertFalse(FileHelper.getItemFile(app, off).exists());
    }

    @Test
    public void notificationPausesResumesAndStops() throws Exception {
        Socket tun = start();
        assertEquals("Pause", firstAction(Command.PAUSE));
        send(Command.PAUSE);
        assertEquals("Resume", firstAction(Command.RESUME));
        // The wait passes once the pause closes the tun through the shadow's close.
        idleUntil(tun::isClosed);
        assertTrue(tun.isClosed());

        send(Command.RESUME);
        Socket resumed = tuns.poll(10, SECONDS);
        assertEquals("Pause", firstAction(Command.PAUSE));
        assertEquals(0x83, ask(resumed, "ads.example"));

        send(Command.STOP);
        // STOP closes the tun without any wait, clears isRunning and stops the service from
        // inside.
        assertTrue(resumed.isClosed());
        assertFalse(AdVpnService.isRunning());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void bootStartsTheVpnOnlyAfterConsent() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The receiver must be declared for BOOT_COMPLETED in the manifest, not only exist.
        assertFalse(app.getPackageManager().queryBroadcastReceivers(boot, 0).isEmpty());
        new BootComplete().onReceive(app, boot);
        assertNull(shadowOf(app).getNextStartedService());

        // A null prepare result means consent was given; only then does boot start the service
        // with START.
        ShadowVpnService.setPrepareResult(null);
        new BootComplete().onReceive(app, boot);
        assertEquals(Command.START.ordinal(), shadowOf(app).getNextStartedService().getIntExtra(AdVpnService.COMMAND, -1));
    }

    @Test
    public void controlAsksConsentThenStartsTheVpn() {
        MainActivity main = startMain();
        Button control = main.findViewById(R.id.vpn_toggle);
        control.performClick();
        // The click asks for consent first and starts no service yet.
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertNull(shadowOf(main).getNextStartedService());

        // RESULT_OK for the consent intent starts the service with START and relabels the button
        // to stop.
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, null);
        assertEquals(Command.START.ordinal(), shadowOf(main).getNextStartedService().getIntExtra(AdVpnService.COMMAND, -1));
        assertEquals(main.getString(R.string.vpn_stop), control.getText().toString());
    }
}
