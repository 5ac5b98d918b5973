/*
 * Lists the subjects on the home screen and makes the tapped one current. A tap sets
 * AppConfig.kemuId from the parallel kemuIds array, saves it as OursKemuID in myflag and retitles
 * the host's action bar, so the host must be MainActivity.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solnerel.kaoshi.jianzaotwo.MainActivity;
import com.solnerel.kaoshi.jianzaotwo.R;

/**
 * 首页：科目列表，点击切换当前题库
 */
public class HomeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (AppConfig.nightMode) {
			// In night mode the inflater is rebuilt with the Night theme so the layout takes night
			// colours. The adapter uses this inflater's context for the same reason.
			inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.Night));
		}
		View view = inflater.inflate(R.layout.home, container, false);
		ListView list = (ListView) view.findViewById(R.id.kemu_list);
		list.setAdapter(new ArrayAdapter<String>(inflater.getContext(),
				android.R.layout.simple_list_item_1, AppConfig.kemuNames));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				AppConfig.kemuId = AppConfig.kemuIds[position];
				SharedPreferences.Editor editor = getActivity().getSharedPreferences("myflag", Context.MODE_PRIVATE).edit();
				editor.putInt("OursKemuID", AppConfig.kemuId);
				editor.commit();
				((MainActivity) getActivity()).getSupportActionBar().setTitle(AppConfig.kemuNames[position]);
			}
		});
		return view;
	}
}
