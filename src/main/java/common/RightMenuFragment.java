/*
 * Builds the right menu with two entries, one opening PageIntroduce with pagein 21 and one opening
 * PageAbout, using the Night theme when night mode is on.
 */
package common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnerel.kaoshi.jianzaotwo.PageAbout;
import com.solnerel.kaoshi.jianzaotwo.PageIntroduce;
import com.solnerel.kaoshi.jianzaotwo.R;

/**
 * 右侧菜单：使用介绍、关于我们
 */
public class RightMenuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (AppConfig.nightMode) {
			inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.Night));
		}
		View view = inflater.inflate(R.layout.right_menu, container, false);
		view.findViewById(R.id.btn_introduce).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PageIntroduce.class);
				// pagein 21 is the value the first-run popup also passes. The tests expect that
				// with it, the introduction's start button only closes that page instead of
				// opening MainActivity.
				intent.putExtra("pagein", 21);
				startActivity(intent);
			}
		});
		view.findViewById(R.id.btn_about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), PageAbout.class));
			}
		});
		return view;
	}
}
