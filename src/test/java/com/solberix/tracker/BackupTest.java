package com.solberix.tracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;

import com.amazonaws.services.s3.model.PutObjectRequest;
import com.solberix.tracker.utils.AmazonClientManager;
import com.solberix.tracker.utils.Servers;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backup.BackupServer;
import stubs.s3.S3Server;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackupTest {
	private HttpServer server;
	private S3Server s3;

	@Before
	public void startStandIns() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		new BackupServer().mount(server);
		s3 = new S3Server();
		s3.mount(server);
		server.start();
		System.setProperty(Servers.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopStandIns() {
		server.stop(0);
		System.clearProperty(Servers.PROPERTY);
	}

	@Test
	public void scratchS3() throws Exception {
		AmazonClientManager m = new AmazonClientManager(RuntimeEnvironment.getApplication().getSharedPreferences("x", Context.MODE_PRIVATE));
		File f = File.createTempFile("bak", ".xml");
		try (FileOutputStream o = new FileOutputStream(f)) { o.write("<backup/>".getBytes()); }
		assertNotNull(m.s3());
		m.s3().putObject(new PutObjectRequest("gpbackup-production", "users/1/backups/a.xml", f));
		assertArrayEquals("<backup/>".getBytes(), s3.object("gpbackup-production/users/1/backups/a.xml"));
	}
}
