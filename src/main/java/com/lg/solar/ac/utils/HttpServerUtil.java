/*
 * Serves one asset file over plain HTTP, with the gateway firmware on one port and the MICOM
 * firmware on another. serve reads the asset into memory, opens the port and starts a thread that
 * answers every request with the whole file until the socket is closed. The stop methods only
 * close the socket, which ends that thread. A null or closed server is replaced on the next start,
 * so start and stop may alternate.
 */
package com.lg.solar.ac.utils;

import android.content.Context;
import android.util.Log;

import com.lg.solar.ac.Const;
import com.lg.solar.ac.SolarACJS;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

/**
 * 게이트웨이가 HTTP 로 받아가도록 assets 의 펌웨어 파일을 내어주는 서버
 */
public class HttpServerUtil {

	/** GW firmware 포트 (게이트웨이가 알고 있는 값) */
	public static final int GW_PORT = 8090;
	/** MICOM firmware 포트 */
	public static final int MIC_PORT = 8091;

	/**
	 * Null until the first start, and null again if opening the port failed.
	 */
	private ServerSocket gwServer = null;
	private ServerSocket micServer = null;

	public void fileDemonThread(Context ctx, String fileName, SolarACJS js, String callback){
		// The server is bound before js is told, so a client acting on the callback finds the port
		// open.
		gwServer = serve(gwServer, ctx, fileName, GW_PORT);
		js.callbackGWFirmwareInfo(fileName, callback);
	}

	public void fileDemonMICThread(Context ctx, String fileName){
		micServer = serve(micServer, ctx, fileName, MIC_PORT);
	}

	public void fileDemonThereadStop(){
		close(gwServer);
	}

	public void fileDemonMICThereadStop(){
		close(micServer);
	}

	/**
	 * 이 기기의 루프백이 아닌 첫 주소
	 * @param useIPv4 true 면 IPv4, false 면 IPv6
	 */
	public static String getIPAddress(boolean useIPv4){
		try {
			for(NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
				for(InetAddress addr : Collections.list(nif.getInetAddresses()))
					if(!addr.isLoopbackAddress() && (addr instanceof Inet4Address) == useIPv4)
						return addr.getHostAddress();
		} catch (IOException e) {
			Log.e(Const.TAG, "getIPAddress : " + e);
		}
		// An empty string means no non-loopback address of the requested family was found, or
		// listing the interfaces failed.
		return "";
	}

	public int getFileSize(Context ctx, String fileName){
		try {
			// Reads the whole asset only to count its bytes, and gives 0 for a missing or
			// unreadable file.
			return readAsset(ctx, fileName).length;
		} catch (IOException e) {
			Log.e(Const.TAG, "getFileSize : " + e);
			return 0;
		}
	}

	private static byte[] readAsset(Context ctx, String fileName) throws IOException {
		InputStream in = ctx.getAssets().open(fileName);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for(int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	/**
	 * 포트를 열고, 닫힐 때까지 요청마다 파일을 응답하는 스레드를 시작한다 (이미 열려 있으면 그대로 둔다)
	 */
	private static ServerSocket serve(ServerSocket running, Context ctx, String fileName, int port){
		// A second start while running keeps the old server and its already loaded data, even for
		// a different fileName.
		if(running != null && !running.isClosed())
			return running;
		try {
			final byte[] data = readAsset(ctx, fileName);
			final ServerSocket server = new ServerSocket(port);
			new Thread(new Runnable(){
				public void run(){
					while(!server.isClosed()){
						try {
							Socket socket = server.accept();
							try {
								BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
								// Request headers are read up to the blank line and only logged,
								// so any path gets the same file.
								for(String line = in.readLine(); line != null && line.length() > 0; line = in.readLine())
									Log.i(Const.TAG, line);
								OutputStream out = socket.getOutputStream();
								out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + data.length + "\r\n\r\n").getBytes());
								out.write(data);
							} finally {
								socket.close();
							}
						} catch (IOException e) {
							// Closing the server makes accept throw here; the loop then exits
							// because isClosed is true.
							Log.i(Const.TAG, "file server : " + e);
						}
					}
				}
			}).start();
			return server;
		} catch (IOException e) {
			Log.e(Const.TAG, "file server : " + e);
			return null;
		}
	}

	private static void close(ServerSocket server){
		try {
			if(server != null)
				server.close();
		} catch (IOException e) {
			Log.e(Const.TAG, "close : " + e);
		}
	}
}
