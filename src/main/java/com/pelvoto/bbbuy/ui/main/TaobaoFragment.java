/*
 * Shows a grid of TaoBao categories fetched from a remote service and opens a tapped one in
 * BuyGoodActivity. onCreate builds the list and the adapter that share it. onActivityCreated finds
 * the grid and loading views, starts the spinning animation, attaches the adapter and wires the
 * click handler. loadCategories is called from outside. It requests the list through
 * activity.getList, and its callback fills the shared list, refreshes the adapter, hides the
 * loading view and reveals the grid. onDone scrolls the fragment's view back to the top.
 */
package com.pelvoto.bbbuy.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.pelvoto.bbbuy.R;
import com.pelvoto.bbbuy.model.TaoBao;
import com.pelvoto.bbbuy.ui.MainActivity;
import com.pelvoto.bbbuy.ui.good.BuyGoodActivity;
import com.pelvoto.bbbuy.ui.view.ShowGridView;
import com.pelvoto.bbbuy.utils.Callback;
import com.pelvoto.bbbuy.utils.callback.ResultCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TaobaoFragment extends Fragment implements Callback {

	private MainActivity activity;

	private TaoBaoAdapter adapter;
	private ShowGridView categoryGrid;
	private View loadingView;
	private ImageView loadingTips;
	private Animation loadingAnim;
	/**
	 * The adapter holds this same list, so it is changed in place with clear and addAll instead of
	 * being replaced.
	 */
	private List<TaoBao> taoBaos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();

		loadingAnim = AnimationUtils.loadAnimation(activity, R.anim.loading_rotate);

		taoBaos = new ArrayList<TaoBao>();
		adapter = new TaoBaoAdapter(activity, taoBaos);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_taobao, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		categoryGrid = (ShowGridView) getView().findViewById(R.id.search_good_category);
		loadingView = getView().findViewById(R.id.loading_view);
		loadingTips = (ImageView) getView().findViewById(R.id.loading_tips);

		// The spinner keeps turning until the loading result hides its container.
		loadingTips.startAnimation(loadingAnim);
		categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TaoBao t = adapter.getTaoBao(position);
				String url = t.getUrl();
				// A URL with no query gets ?from=android, while one that already has ?id=1 ends up
				// as ?id=1&from=android.
				if (url.indexOf("?") == -1) {
					url += "?from=android";
				} else {
					url += "&from=android";
				}

				Intent intent = new Intent(activity, BuyGoodActivity.class);
				intent.putExtra("params_good_url", url);
				startActivity(intent);
			}
		});
		categoryGrid.setAdapter(adapter);
	}

	/**
	 * The result callback touches loadingView and categoryGrid, so the reply must arrive after
	 * onActivityCreated has set them.
	 */
	public void loadCategories() {
		// Categories are fetched only once
		if (taoBaos.isEmpty()) {
			// The anonymous TypeToken subclass keeps the generic List of TaoBao type, which
			// erasure would otherwise lose, so getList can parse the reply into that type.
			Type type = new TypeToken<List<TaoBao>>() {
			}.getType();
			activity.getList("http://data.shopping.example/service.ashx?action=getgoodstaobaojingxuancategories", null,
					type, new ResultCallback() {

						@Override
						public void onResult(Object result) {
							List<TaoBao> list = (List<TaoBao>) result;

							// Clearing before adding means that two replies from overlapping
							// calls, made while the list was still empty, do not duplicate
							// entries.
							taoBaos.clear();
							taoBaos.addAll(list);

							adapter.notifyDataSetChanged();
							loadingView.setVisibility(View.GONE);
							categoryGrid.setVisibility(View.VISIBLE);
						}
					});
		}
	}

	@Override
	public void onDone() {
		// Runs as the Callback hook and resets the scroll of the fragment's root view to its
		// origin.
		getView().scrollTo(0, 0);
	}
}
