/*
 * Lets the user set a server address and port plus a page host, kept in shared preferences under
 * "PASSNAME", and opens the host in X5WebViewActivity. onCreate fills the fields from saved
 * values; the click handler applies the server values to the HttpInfo singleton, saves all three
 * values and starts the web view.
 */
package net.quamebex.android.activity.pub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.quamebex.androidscnh.R;
import net.norbenix.util.HttpInfo;
import net.norbenix.util.ShareUtil;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btnJump;
    private EditText etIp;

    private EditText etServerIp;
    private EditText etServerPort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        btnJump = (Button) findViewById(R.id.btn_jump);
        etIp = (EditText) findViewById(R.id.et_ip);

        etServerIp = (EditText) findViewById(R.id.et_server_ip);
        etServerPort = (EditText) findViewById(R.id.et_server_port);

        btnJump.setOnClickListener(this);

        // Empty-string defaults give blank fields on first launch.
        String ip = ShareUtil.getString(this, "PASSNAME", "ip_address", "");

        String serverIp = ShareUtil.getString(this, "PASSNAME", "serverIp", "");
        String serverPort = ShareUtil.getString(this, "PASSNAME", "serverPort", "");


        etIp.setText(ip);
        etServerPort.setText(serverPort);
        etServerIp.setText(serverIp);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_jump) {
            String serverIp = etServerIp.getText().toString().trim();
            String serverPort = etServerPort.getText().toString().trim();

            // The IP is applied before the port is parsed, so it takes effect even when the port
            // is rejected below.
            HttpInfo.getInstance().setIp(serverIp);
            // An empty or non-numeric port is reported before anything is saved, so a bad port
            // leaves the port in use and the stored values unchanged.
            try {
                HttpInfo.getInstance().setPort(Integer.parseInt(serverPort));
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请输入正确的服务器端口", Toast.LENGTH_SHORT).show();
                return;
            }

            ShareUtil.setString(this, "PASSNAME", "serverIp", serverIp);
            ShareUtil.setString(this, "PASSNAME", "serverPort", serverPort);


            String ip = etIp.getText().toString().trim();
            ShareUtil.setString(this, "PASSNAME", "ip_address", ip);
            Intent intent = new Intent(MainActivity.this, X5WebViewActivity.class);
            intent.putExtra("webview_url","http://" + ip);
            startActivity(intent);
        }
    }
}
