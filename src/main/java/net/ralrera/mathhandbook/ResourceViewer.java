/*
 * Displays one node's resource file from the book asset folder in a WebView, decoding text as
 * gb2312 by default and using the node's name as the title. Any exception while reading the node
 * or loading it is logged and ends the activity.
 */
package net.ralrera.mathhandbook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

public class ResourceViewer extends Activity {
	WebView content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resource_viewer);
		content = (WebView) findViewById(R.id.WebViewContent);
		content.getSettings().setDefaultTextEncodingName("gb2312");

		try {
			// the node's resource is a path relative to the book asset folder
		    Node node = (Node)getIntent().getSerializableExtra("Node");
		    content.loadUrl("file:///android_asset/book/" + node.getResource());

		    setTitle(node.getName());
		}
		catch (Exception ex) {
			Log.v(MathHandbook.TAG, ex.toString());
			finish();
		}
	}
}
