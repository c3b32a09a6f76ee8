/*
 * Shows one product's details, fetched by its guid, and takes the user through a two-step
 * exchange. The first tap on the buy button opens a quantity picker bounded by 1 and the returned
 * stock. The second tap hands the chosen count and the product fields to the confirmation page.
 * The guid is stored in the arguments bundle under the class name, read back in onCreate and
 * written under the same key by saveBundleState, so all three must use that key. onCreateView
 * injects the views before initView because initView and the click handlers use the injected
 * fields, and flag records which step the buy button is on.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.AsyLoadImage;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.CommonFunction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//商品详情页
public class ShangPingDetailFragment extends PopFragment {

	@ViewInject(R.id.ib_colse)
	private ImageButton ib_close;
	@ViewInject(R.id.tv_stoke)
	private TextView tv_stoke;
	@ViewInject(R.id.wv_detail)
	private WebView webView;
	@ViewInject(R.id.iv_image)
	private AsyLoadImage iv_image;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	private String guid;
	private String phototUrl;
	private String ProductName;
	private String price;
	/**
	 * Stock from the server and the upper bound for num; it stays 0 until the request succeeds, so
	 * every increase is refused before then.
	 */
	private int stoke;
	private int flag;//判断是否点击了 兑换
	@ViewInject(R.id.ib_jianshao)
	private ImageButton ib_jianshao;
	@ViewInject(R.id.tv_number)
	private TextView tv_number;
	@ViewInject(R.id.ib_zengjia)
	private ImageButton ib_zengjia;
	/**
	 * Chosen quantity, kept between 1 and stoke by the picker handlers; doBuy reads the displayed
	 * label, which these handlers keep equal to this value.
	 */
	private int num;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;

	public static ShangPingDetailFragment newInstance(String guid) {
		ShangPingDetailFragment fragment = new ShangPingDetailFragment();
		if (guid != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(fragment.getClass().getName(), guid);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			guid = (String) getArguments().getSerializable(getClass().getName());
		} else if (savedInstanceState != null) {
			guid = (String) savedInstanceState.getSerializable(getClass().getName());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_shangpingdetail);
		x.view().inject(this, view);
		initTitle(view);
		initView();
		return view;
	}

	private void initTitle(View view) {
		title.setText("详情");
		rightButton.setVisibility(View.GONE);
	}

	private void initView() {
		// The step and quantity are reset each time the view is built, and the decrease icon
		// starts in its disabled look because num starts at the minimum.
		flag = 1;
		num = 1;
		ib_jianshao.setBackgroundResource(R.mipmap.cantjianshao);
		tv_number.setText(String.valueOf(num));
		Map<String, Object> param = new HashMap<>();
		param.put("Guid", guid);
		new AsyHttp(getActivity(), param, new AsyHttp.IPostCallback() {
			@Override
			public void onAsyHttpSuccess(JSONObject json) {
				try {
					phototUrl = json.getString("PhotoUrl");
					ProductName = json.getString("ProductName");
					// getInt keeps only the integer part of a fractional number, so a price of
					// 12.9 is shown and passed on as "12".
					price = String.valueOf(json.getInt("ProductPrice"));
					stoke = json.getInt("Stock");
					tv_name.setText(ProductName);
					iv_image.setImageURI(phototUrl);
					webView.setBackgroundColor(Color.TRANSPARENT);
					CommonFunction.loadWebviewImgFitScreen(getActivity(),webView,json.getString("ProductContent")+"");
					tv_price.setText(price);
					tv_stoke.setText(String.valueOf(stoke));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public Boolean onAsyHttpErr(JSONObject json) {
				return null;
			}

			@Override
			public void onAsyHttpProgress(int percent) {

			}
		}).execute("/Product/viewProductView.json");

		btn_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With flag 1 the tap opens the picker and relabels the button; with flag 2, which
				// showNumber sets, the tap proceeds to purchase.
				if (flag == 1) {
					showNumber();
					btn_buy.setText("下一步");

				} else if (flag == 2) {
					doBuy();
				}
			}
		});
	}

	@ViewInject(R.id.btn_buy)
	private Button btn_buy;

	@ViewInject(R.id.fl_number)
	private FrameLayout fl_number;

	private void showNumber() {
		fl_number.setVisibility(View.VISIBLE);
		flag = 2;
		// The listeners are set again on each call and replace the previous ones, so reopening the
		// picker does not stack handlers.
		ib_jianshao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: at num 2 a tap gives 1 and restores the disabled icon; at 1 only the
				// toast shows.
				if (num > 1) {
					num--;
					if (num == 1) {
						ib_jianshao.setBackgroundResource(R.mipmap.cantjianshao);
					}
					tv_number.setText(String.valueOf(num));
				} else {
					showToash("至少兑换一件哦");
				}
			}
		});

		ib_zengjia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Example with stoke 3: taps move num from 1 to 2 to 3, and the next tap shows the
                // toast; with stoke 0 or 1 the count stays at 1.
                if (num<stoke) {
                    num++;
                    ib_jianshao.setBackgroundResource(R.mipmap.jianshao);
                    tv_number.setText(String.valueOf(num));
                }else {
                  showToash("不能超过最大库存量");

                }



			}
		});

		ib_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the picker returns to step 1 but keeps num, so reopening it shows the
				// last chosen count.
				fl_number.setVisibility(View.GONE);
				btn_buy.setText("兑换");
				flag = 1;

			}
		});
	}

	private void doBuy() {
		String count = tv_number.getText().toString().trim();
		// Without a logged-in user the login page is opened instead of the confirmation page.
		if (Database.getUser() == null) {
			showToash(getString(R.string.do_after_login));
			BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
		} else {
			BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, SureBuyFragment.newInstance(count, guid, phototUrl, ProductName, price));
		}

	}

	@Override
	public void setId(String id) {

	}

	@Override
	public BaseDataModel getItem() {
		return null;
	}

	@Override
	protected Bundle saveBundleState() {
		Bundle bundle = new Bundle();
		bundle.putSerializable(getClass().getName(), guid);
		return bundle;
	}

	@Override
	protected String saveBundleName() {
		return getClass().getName();
	}
}
