/*
 * Shows a settings screen that loads the static system settings held on AppBase into two text
 * fields and four spinners, and writes the user's choices back to those statics when the submit
 * button is pressed. Each spinner maps to a setting by position: in location mode, position 1
 * means Hight; in scale, position 0 means true; in accuracy, position 0 means proximity off. The
 * two time spinners share one adapter, and GetTimes and GetTimesByIndex convert between their
 * positions and milliseconds. Saving assigns every static first and then calls SetSys on a new
 * AppBase, whose result chooses the success or failure dialog.
 */
package tzone.lbs;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvania.location.AppBase;
import com.obvania.location.LocationOptions;

import tzone.lbs.UIExtensions.ActivityUtil;

//添加系统设置功能
public class SysSettingActivity extends ActivityUtil {
	/**
	 * Label order matters because positions, not text, are turned into setting values; position 1
	 * is the only one read as Hight.
	 */
	public String[] LocationMode_Str = { "Default", "Hight" };
	/**
	 * Positions 0 to 6 stand for 0, 1000, 3000, 5000, 10000, 15000 and 60000 ms in both conversion
	 * methods, so reordering or adding labels means editing both switches.
	 */
	public String[] Time_Str = { "0", "1秒", "3秒", "5秒", "10秒", "15秒", "1分钟" };
	/**
	 * Position 0 is saved as Sys_AlgorithmScale true, position 1 as false.
	 */
	public String[] AlgorithmScale_Str = { "RSSI比例", "实际距离" };
	/**
	 * Position 0 is saved as Sys_AlgorithmProximity false, position 1 as true.
	 */
	public String[] AlgorithmAccuracy_Str = { "默认", "按信号范围" };

	private ArrayAdapter<String> adapter_LocationMode;
	private ArrayAdapter<String> adapter_LocationTime;
	private ArrayAdapter<String> adapter_AlgorithmScale;
	private ArrayAdapter<String> adapter_AlgorithmAccuracy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_sys_setting);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_options);

		// These lookups come after setFeatureInt, so the back button and title from the custom
		// title layout can be found.
		btnBack = (ImageView) findViewById(R.id.btnBack);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtServerUrl = (EditText) findViewById(R.id.txtServerUrl);
		txtBSMaxDistance = (EditText) findViewById(R.id.txtBSMaxDistance);

		layoutLocationMode = (LinearLayout) findViewById(R.id.layoutLocationMode);
		txtLocationMode = (Spinner) findViewById(R.id.txtLocationMode);
		txtLocationInterval = (Spinner) findViewById(R.id.txtLocationInterval);
		txtLocationBufferTime = (Spinner) findViewById(R.id.txtLocationBufferTime);

		txtAlgorithmScale = (Spinner) findViewById(R.id.txtAlgorithmScale);
		txtAlgorithmAccuracy = (Spinner) findViewById(R.id.txtAlgorithmAccuracy);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);

		txtTitle.setText("系统设置");

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SysSettingActivity.this.finish();
			}
		});

		// 初始化系统设置
		txtServerUrl.setText("" + AppBase.Sys_ServerUrl);
		// Concatenating with the empty string turns the stored value into text for the field.
		txtBSMaxDistance.setText("" + AppBase.Sys_MaxDistance);

		// 保存设置
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					// An empty or non-numeric distance throws here and lands in the catch before any
					// setting changes, so SetSys is skipped.
					AppBase.Sys_MaxDistance = Integer.parseInt(txtBSMaxDistance.getText().toString());
					AppBase.Sys_ServerUrl = txtServerUrl.getText().toString();

					// Any position other than 1 falls back to Default.
					if (txtLocationMode.getSelectedItemPosition() == 1) {
						AppBase.Sys_LocationMode = LocationOptions.LocationMode.Hight;
					} else {
						AppBase.Sys_LocationMode = LocationOptions.LocationMode.Default;
					}
					// Positions become milliseconds; for example position 4, labelled 10秒, stores
					// 10000.
					AppBase.Sys_LocationInterval = GetTimesByIndex(txtLocationInterval.getSelectedItemPosition());
					AppBase.Sys_LocationBufferTime = GetTimesByIndex(txtLocationBufferTime.getSelectedItemPosition());

					// Position 0, labelled RSSI比例, stores true.
					if (txtAlgorithmScale.getSelectedItemPosition() == 0) {
						AppBase.Sys_AlgorithmScale = true;
					} else {
						AppBase.Sys_AlgorithmScale = false;
					}

					// Position 0, labelled 默认, stores false.
					if (txtAlgorithmAccuracy.getSelectedItemPosition() == 0) {
						AppBase.Sys_AlgorithmProximity = false;
					} else {
						AppBase.Sys_AlgorithmProximity = true;
					}

					// The statics are already assigned here, so they keep the new values in memory
					// even when SetSys returns false or throws.
					AppBase app = new AppBase();
					if (app.SetSys()) {
						alertDialogShow("保存成功");
					} else {
						alertDialogShow("保存失败");
					}
				} catch (Exception ex) {
					// Any exception, from parsing or from SetSys, ends in the same failure
					// message.
					alertDialogShow("保存失败");
				}
			}
		});

		// 定位模式
		adapter_LocationMode = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				LocationMode_Str);
		adapter_LocationMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		txtLocationMode.setAdapter(adapter_LocationMode);

		// Preselection is the inverse of the mapping used on submit.
		if (AppBase.Sys_LocationMode == LocationOptions.LocationMode.Hight) {
			txtLocationMode.setSelection(1);
		} else {
			txtLocationMode.setSelection(0);
		}

		// 定位间隔时间
		adapter_LocationTime = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Time_Str);
		adapter_LocationTime.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		txtLocationInterval.setAdapter(adapter_LocationTime);
		// Both spinners share one adapter, so they always offer the same labels.
		txtLocationBufferTime.setAdapter(adapter_LocationTime);
		// A stored time with no matching label, such as 2000, selects position 0; saving without
		// touching the spinner then stores 0.
		txtLocationInterval.setSelection(GetTimes(AppBase.Sys_LocationInterval));
		txtLocationBufferTime.setSelection(GetTimes(AppBase.Sys_LocationBufferTime));

		// 算法策略
		adapter_AlgorithmScale = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				AlgorithmScale_Str);
		adapter_AlgorithmScale.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		txtAlgorithmScale.setAdapter(adapter_AlgorithmScale);
		if (AppBase.Sys_AlgorithmScale) {
			txtAlgorithmScale.setSelection(0);
		} else {
			txtAlgorithmScale.setSelection(1);
		}

		// 算法精度
		adapter_AlgorithmAccuracy = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				AlgorithmAccuracy_Str);
		adapter_AlgorithmAccuracy.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		txtAlgorithmAccuracy.setAdapter(adapter_AlgorithmAccuracy);
		if (AppBase.Sys_AlgorithmProximity) {
			txtAlgorithmAccuracy.setSelection(1);
		} else {
			txtAlgorithmAccuracy.setSelection(0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_sys_setting, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// The settings item is consumed here without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// 根据times值, 获得数据index
	public int GetTimes(long time) {
		// Any unlisted value returns 0; the long is cast to int before matching, so a value
		// outside int range wraps first.
		int times = 0;
		switch ((int) time) {
		case 0: {
			times = 0;
			break;
		}
		case 1000: {
			times = 1;
			break;
		}
		case 3000: {
			times = 2;
			break;
		}
		case 5000: {
			times = 3;
			break;
		}
		case 10000: {
			times = 4;
			break;
		}
		case 15000: {
			times = 5;
			break;
		}
		case 60000: {
			times = 6;
			break;
		}
		default: {
			break;
		}
		}

		return times;
	}

	// 根据index,获得times值
	public long GetTimesByIndex(int idx) {
		// An index outside 0 to 6, such as -1 when nothing is selected, yields the 5000 default.
		int times = 5000;
		switch (idx) {
		case 0: {
			times = 0;
			break;
		}
		case 1: {
			times = 1000;
			break;
		}
		case 2: {
			times = 3000;
			break;
		}
		case 3: {
			times = 5000;
			break;
		}
		case 4: {
			times = 10000;
			break;
		}
		case 5: {
			times = 15000;
			break;
		}
		case 6: {
			times = 60000;
			break;
		}
		default: {
			break;
		}
		}

		return times;
	}

	private EditText txtServerUrl;
	private EditText txtBSMaxDistance;
	private LinearLayout layoutLocationMode;
	private Spinner txtLocationMode;
	private Spinner txtLocationInterval;
	private Spinner txtLocationBufferTime;
	private Spinner txtAlgorithmScale;
	private Spinner txtAlgorithmAccuracy;

	private ImageView btnBack;
	private TextView txtTitle;
	private Button btnSubmit;

}
