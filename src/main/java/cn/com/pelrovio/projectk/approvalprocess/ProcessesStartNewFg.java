/*
 * Entry fragment for starting a new approval. onCreateView inflates the layout and wires three
 * buttons to onClick. The menu button opens the slide menu through the host, which must be a
 * BaseFragActivity or the cast fails. The other two buttons open Finance_ProcessListAct, and the
 * PROCESSNAME extra tells it whether to list personnel or finance processes.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.BaseFragActivity;

import com.androidquery.AQuery;

public class ProcessesStartNewFg extends Fragment implements View.OnClickListener {
	private AQuery mAq;
	private View mainView;

	private void initWidget() {
		mAq.id(R.id.to_menu).clicked(this);

		mAq.id(R.id.processest_personel).clicked(this);
		mAq.id(R.id.processest_finance).clicked(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.to_menu:
			((BaseFragActivity) getActivity()).showSlidmenuMenu();
			break;

		case R.id.processest_personel:
			intent = new Intent(getActivity(), Finance_ProcessListAct.class);
			intent.putExtra(Finance_ProcessListAct.PROCESSNAME, Finance_ProcessListAct.PROCESS_PERSONEL);
			startActivity(intent);
			break;
		case R.id.processest_finance:
			intent = new Intent(getActivity(), Finance_ProcessListAct.class);
			intent.putExtra(Finance_ProcessListAct.PROCESSNAME, Finance_ProcessListAct.PROCESS_FINANCE);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout parameters of the layout's top element are not applied.
		mainView = inflater.inflate(R.layout.approvalprocess_start_entrance, null);
		// Rooting AQuery at mainView limits id lookups to this fragment's view; initWidget relies
		// on it and must come after.
		mAq = new AQuery(mainView);
		initWidget();
		return mainView;
	}

}
