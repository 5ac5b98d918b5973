/*
 * Builds the left menu: the user name, a night-mode switch and an account cancellation entry.
 * Flipping the switch updates AppConfig.nightMode and the nightmode key in myflag. It then asks
 * MainActivity to restart, so every view is inflated again with the new theme; the fragment
 * therefore expects MainActivity as its host.
 */
package common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.solnerel.bbs.Page_Zhuxiao;
import com.solnerel.kaoshi.jianzaotwo.MainActivity;
import com.solnerel.kaoshi.jianzaotwo.R;

/**
 * 左侧菜单：用户名、暗夜模式开关、注销账号
 */
public class MenuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (AppConfig.nightMode) {
			// Same Night-theme inflater swap as the other fragments, so the menu matches the
			// current mode.
			inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.Night));
		}
		View view = inflater.inflate(R.layout.menu, container, false);
		((TextView) view.findViewById(R.id.txt_username)).setText(AppConfig.userName);

		Switch night = (Switch) view.findViewById(R.id.sw_night);
		// The checked state is set before the listener is attached, so showing the current mode
		// does not trigger a restart.
		night.setChecked(AppConfig.nightMode);
		night.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				AppConfig.nightMode = isChecked;
				SharedPreferences.Editor editor = getActivity().getSharedPreferences("myflag", Context.MODE_PRIVATE).edit();
				editor.putBoolean("nightmode", isChecked);
				editor.commit();
				((MainActivity) getActivity()).restartActivity();
			}
		});

		View zhuxiao = view.findViewById(R.id.btn_zhuxiao);
		// The cancellation entry shows only when logged in. isLogin is read at inflation, so a
		// change takes effect when the menu is built again.
		zhuxiao.setVisibility(AppConfig.isLogin ? View.VISIBLE : View.GONE);
		zhuxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), Page_Zhuxiao.class));
			}
		});
		return view;
	}
}
