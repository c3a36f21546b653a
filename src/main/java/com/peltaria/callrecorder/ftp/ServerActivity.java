package com.peltaria.callrecorder.ftp;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.peltaria.callrecorder.R;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Serves one exported recording (item_ftp_file_name) over FTP while the screen is open: an
 * anonymous, read-only server whose root is the file's folder, on a free port of this device.
 */
public class ServerActivity extends AppCompatActivity {

    private FtpServer server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ftp_server);
        // The extra must be present, because new File(null) throws NullPointerException before any
        // server is built.
        File file = new File(getIntent().getStringExtra("item_ftp_file_name"));
        findViewById(R.id.btn_stop_ftp).setOnClickListener(v -> finish());

        ListenerFactory listener = new ListenerFactory();
        // Port 0 lets the system choose any free port. The real number is read back from the
        // started listener further down.
        listener.setPort(0);
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        BaseUser anonymous = new BaseUser();
        anonymous.setName("anonymous");
        // getParent returns null for a bare file name with no folder part, so the extra is
        // expected to be a path that includes a directory.
        anonymous.setHomeDirectory(file.getParent());
        try {
            factory.getUserManager().save(anonymous);
            server = factory.createServer();
            server.start();
        } catch (FtpException e) {
            Toast.makeText(this, R.string.ftp_server_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The port is read only after start, because the port-0 listener has its real port only
        // once it is bound. For example, a system-chosen port 40123 and a file named call.mp3 give
        // a link ending in ":40123/call.mp3".
        int port = ((DefaultFtpServer) server).getListener("default").getPort();
        ((TextView) findViewById(R.id.text_ftp_address)).setText(
                "ftp://" + deviceAddress() + ":" + port + "/" + file.getName());
    }

    /** The device's first non-loopback IPv4 address, else the loopback address. */
    private static String deviceAddress() {
        // Walks the interfaces and their addresses in the order the system lists them and returns
        // the first match. With several networks up, that order decides which address is shown.
        // IPv6 addresses are always skipped.
        try {
            for (NetworkInterface network : Collections.list(
                    NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // falls back to the loopback address
        }
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    @Override
    protected void onDestroy() {
        // server is still null when saving the user failed before createServer ran.
        if (server != null) {
            server.stop();
        }
        super.onDestroy();
    }
}
