package tzone.lbs.UIExtensions;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obvania.location.AppBase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the version list that sits beside ips_android.apk on the update server
 * (AppBase.Sys_ServerUrl + "version.xml"), newest first:
 * <versions><version id="1.0"/></versions>
 * The handler gets 8193 with the List of NetVersion as obj, or 8192 on any failure.
 */
public class VersionUtil {
	private static final String TAG = "VersionUtil";
	public static final String FileName = "version.xml";
	private Handler _Handler;

	public VersionUtil(Handler handler) {
		_Handler = handler;
	}

	/**
	 * 在后台线程获取并解析版本列表
	 */
	public void getXml() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(AppBase.Sys_ServerUrl + FileName).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					InputStream is = conn.getInputStream();
					Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
					is.close();
					List<NetVersion> list = new ArrayList<NetVersion>();
					NodeList nodes = doc.getElementsByTagName("version");
					for (int i = 0; i < nodes.getLength(); i++) {
						NetVersion version = new NetVersion();
						version.ID = ((Element) nodes.item(i)).getAttribute("id");
						list.add(version);
					}
					msg.what = 8193;
					msg.obj = list;
				} catch (Exception ex) {
					Log.e(TAG, "getXml:" + ex.toString());
					msg.what = 8192;
				}
				_Handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 服务器上的一个版本
	 */
	public static class NetVersion {
		public String ID;//版本名称，如"1.0"
	}
}
