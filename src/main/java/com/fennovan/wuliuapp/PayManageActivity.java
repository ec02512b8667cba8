/*
 * Shows the logged-in server's pay records for today's date in two linked list views, a fixed
 * column and a horizontally scrolling part, loading fifteen rows at a time. searchPayInfo clears
 * both adapters and refreshes the summary text. It then fetches the total count and the first page
 * on a worker thread, and the handler calls buildListItemAdapter on the UI thread to fill both
 * adapters with the same PayInfo objects. The load-more button fetches later pages through
 * loadMoreData until the total is reached, and then both footers are removed. The add, edit,
 * delete and refresh buttons act on the checked rows, and a delete reruns the search.
 */
package com.fennovan.wuliuapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellanex.framework.common.WellaNexDateUtils;
import com.wellanex.framework.common.WellaNexDialog;
import com.wellanex.framework.common.WellaNexHorizontalScrollView;
import com.wellanex.framework.common.WellaNexListView;
import com.fennovan.wuliuapp.dao.PayInfoDao;
import com.fennovan.wuliuapp.data.PayInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PayManageActivity extends Activity implements AbsListView.OnScrollListener
{
	private Button btnLoadMore;
	private LoadPayInfoAdapter loadPayInfoAdapter;
	private LoadPayInfoAdapter loadFixedPayInfoAdapter;
	private WellaNexListView lstViewPayInfo;
	private WellaNexListView lstViewStaticPayInfo;
	private View loadMoreDataView;
	private View loadFixedMoreDataView;
	private Handler loadMoreDataHandler;
	/**
	 * Page size, used both as the query limit and as the threshold that decides whether the
	 * load-more button is shown.
	 */
	private int perLoadItemSize = 15;
	/**
	 * One-based page number. Each search resets it to 1, and loadMoreData increments it before its
	 * query.
	 */
	private int pageIndex = 1;
	/**
	 * Total row count for the date from the last search. It is compared with the loaded row count
	 * to detect the last page.
	 */
	private int totalNumber = 0;
	private String searchBillNo = "";
	/**
	 * Set to today's formatted date in onCreate. It is the date filter for the summary, count and
	 * page queries.
	 */
	private String searchPayDate;
	private int searchUploadStatus = -1;
	private WellaNexHorizontalScrollView scrollViewTitle;
	private WellaNexHorizontalScrollView scrollViewItem;
	private Button btnSearchBill;
	private EditText edtSearchBill;
	private ProgressBar prgbarHint;
	private ProgressDialog prgDialogSearchPay;
	private PayManageActivityHandler payManageActivityHandler;
	private static final int SEARCH_PAYINFO_COMPLETE_MESSAGE_CODE = 0x00070000;
	/**
	 * The most recent page from the DAO. Both the search thread and loadMoreData write it, and
	 * buildListItemAdapter reads it.
	 */
	private List<PayInfo> perPagePayList;
	private PayInfoDao payDao;
	public int lastClickId;
	public long lastClickTime;

	//合计支付情况
	@ViewInject(R.id.txtTotalPayInfoDesc)
	private TextView txtTotalPayInfoDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_manage);
		// The xUtils injection looks views up in the content view, so it must follow
		// setContentView for txtTotalPayInfoDesc to be found.
		ViewUtils.inject(this);
		lstViewPayInfo = (WellaNexListView) findViewById(R.id.lstViewPayInfo);
		lstViewStaticPayInfo = (WellaNexListView) findViewById(R.id.lstViewStaticPayInfo);
		lstViewPayInfo.setAnotherView(lstViewStaticPayInfo);
		lstViewStaticPayInfo.setAnotherView(lstViewPayInfo);
		payManageActivityHandler = new PayManageActivityHandler(this);
		prgDialogSearchPay = new ProgressDialog(this);
		loadMoreDataView = getLayoutInflater().inflate(R.layout.loadmorebillinfo, null);
		loadFixedMoreDataView = getLayoutInflater().inflate(R.layout.fixed_listview_col_loadmore, null);
		loadMoreDataHandler = new Handler();
		payDao = new PayInfoDao(this);
		searchPayDate = WellaNexDateUtils.formatDate(new Date());

		// The load-more button lives only in the fixed column's footer, yet it drives loading for
		// both lists. It stays hidden until the first search shows whether more rows exist.
		btnLoadMore = (Button) loadFixedMoreDataView.findViewById(R.id.btnLoadMoreData);
		btnLoadMore.setVisibility(View.GONE);

		//关闭当前页面
		ImageButton imgbtnGoback = (ImageButton) findViewById(R.id.imgBtnGoBack);
		imgbtnGoback.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				finish();
			}
		});

		prgbarHint = (ProgressBar) loadFixedMoreDataView.findViewById(R.id.prgbarHint);
		// Footers are added before setAdapter, which older ListView versions require.
		lstViewStaticPayInfo.addFooterView(loadFixedMoreDataView);
		lstViewPayInfo.addFooterView(loadMoreDataView);
		//隐藏listview垂直滚动条
		lstViewStaticPayInfo.setVerticalScrollBarEnabled(false);

		loadPayInfoAdapter = new LoadPayInfoAdapter(this, false);
		loadFixedPayInfoAdapter = new LoadPayInfoAdapter(this, true);
		lstViewPayInfo.setAdapter(loadPayInfoAdapter);
		lstViewStaticPayInfo.setAdapter(loadFixedPayInfoAdapter);

		setListViewOnTouchAndScrollListener(lstViewStaticPayInfo, lstViewPayInfo);

		//设置横向滚动条同步
		scrollViewTitle = (WellaNexHorizontalScrollView) findViewById(R.id.horizontalScrollViewTitle);
		scrollViewTitle.setHorizontalScrollBarEnabled(false);
		scrollViewItem = (WellaNexHorizontalScrollView) findViewById(R.id.horizontalScrollViewItem);
		scrollViewItem.setAnotherView(scrollViewTitle, null);
		scrollViewTitle.setAnotherView(scrollViewItem, null);

		Handler handler = new Handler();
		//延迟200ms，查询数据
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				searchPayInfo();
			}
		}, 200);


		//点击加载更多按钮。
		btnLoadMore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				prgbarHint.setVisibility(View.VISIBLE);
				btnLoadMore.setVisibility(View.GONE);
				// After a fixed 2000 ms delay, loadMoreData runs on the main thread, unlike the
				// first page, which is fetched on a worker. The button is restored and both
				// adapters are notified afterwards.
				loadMoreDataHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						loadMoreData();
						btnLoadMore.setVisibility(View.VISIBLE);
						prgbarHint.setVisibility(View.GONE);
						loadPayInfoAdapter.notifyDataSetChanged();
						loadFixedPayInfoAdapter.notifyDataSetChanged();
					}
				}, 2000);
			}
		});
	}

	@OnClick(R.id.btnAddPay)
	public void operateAddPayCommand(View view)
	{
		try
		{
			Intent intent = new Intent();
			intent.setClass(this, BatchPayInfoActivity.class);
			startActivity(intent);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@OnClick(R.id.btnEditPay)
	public void operateEditPayCommand(View view)
	{
		// Both adapters hold the same PayInfo objects, so the checked flags in this one list cover
		// both views.
		List<PayInfo> selectedPayInfoList = new ArrayList<PayInfo>();
		for (PayInfo payInfo : loadPayInfoAdapter.getPayInfoList())
		{
			if (payInfo.getIsChecked())
			{
				selectedPayInfoList.add(payInfo);
			}
		}
		// Editing needs exactly one checked row whose payStatus is not 1. Its guid is passed to
		// EditPayInfoActivity under "EditPayGuid".
		if (selectedPayInfoList.size() == 0)
		{
			WellaNexDialog.showWarningDialog(this, "请选择需要修改的信息！");
		}
		else
		{
			if (selectedPayInfoList.size() > 1)
			{
				WellaNexDialog.showWarningDialog(this, "修改信息一次只能选择一条！");
			}
			else
			{
				PayInfo editPayInfo = selectedPayInfoList.get(0);
				if (editPayInfo.getPayStatus() == 1)
				{
					WellaNexDialog.showWarningDialog(this, "当前信息已经支付成功，不可进行修改！");
				}
				else
				{
					try
					{
						Intent intent = new Intent();
						intent.setClass(this, EditPayInfoActivity.class);
						intent.putExtra("EditPayGuid", editPayInfo.getGuid());
						startActivity(intent);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}

			}
		}
	}

	@OnClick(R.id.btnRefreshPay)
	public void operateRefreshPayCommand(View view)
	{
		searchPayInfo();

	}

	@OnClick(R.id.btnDeletePay)
	public void operateDeletePayCommand(View view)
	{
		final List<PayInfo> selectedPayInfoList = new ArrayList<PayInfo>();
		for (PayInfo payInfo : loadPayInfoAdapter.getPayInfoList())
		{
			if (payInfo.getIsChecked())
			{
				// The first checked row with payStatus 1 aborts the whole delete with a warning
				// naming its bill number. No row is deleted, even if others were eligible.
				if (payInfo.getPayStatus() == 1)
				{
					WellaNexDialog.showWarningDialog(this, payInfo.getBillNo() + "已经支付成功，不可进行删除！");
					return;
				}
				else
				{
					selectedPayInfoList.add(payInfo);
				}
			}
		}
		if (selectedPayInfoList.size() == 0)
		{
			WellaNexDialog.showWarningDialog(this, "请选择需要删除的信息！");
		}
		else
		{
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
			alertDialog.setTitle("删除");
			alertDialog.setMessage("是否真的要删除当前选择的信息么？");
			// The confirm label sits on the negative button slot and the cancel label on the
			// positive one, so deletion is wired to BUTTON_NEGATIVE. Swapping the labels means
			// moving the listeners as well.
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The delete runs on the UI thread, and searchPayInfo then reloads from page
					// one.
					payDao.deletePayInfo(selectedPayInfoList);
					searchPayInfo();
				}
			});

			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			alertDialog.show();
		}
	}

	private void searchPayInfo()
	{
		prgDialogSearchPay.setTitle("查询");
		prgDialogSearchPay.setMessage("正在查询数据，请稍等......");
		// The dialog stays up until the handler cancels it after the worker's message arrives.
		prgDialogSearchPay.show();
		loadPayInfoAdapter.getPayInfoList().clear();
		loadFixedPayInfoAdapter.getPayInfoList().clear();
		// 新的查询从第一页开始；最后一页加载后移除的“加载更多”重新加上
		pageIndex = 1;
		//加载支付情况汇总
		String totalDesc = payDao.selectCountPayInfoDesc(AppStaticInfo.getLoginedServerGuid(), searchPayDate);
		txtTotalPayInfoDesc.setText(totalDesc);
		// Only the scrolling list's footer count is checked, but both footers are re-added
		// together. This relies on loadMoreData always removing them as a pair.
		if (lstViewPayInfo.getFooterViewsCount() == 0)
		{
			lstViewPayInfo.addFooterView(loadMoreDataView);
			lstViewStaticPayInfo.addFooterView(loadFixedMoreDataView);
		}
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// These fields are written on the worker thread and read in buildListItemAdapter
				// once the message arrives. The page fetched is the first.
				totalNumber = payDao.selectPayInfoNumber(AppStaticInfo.getLoginedServerGuid(), searchPayDate);
				perPagePayList = payDao.selectPayInfoList(AppStaticInfo.getLoginedServerGuid(), searchPayDate, pageIndex, perLoadItemSize);


				// The handler ignores obj and uses only what. The handler was created on the main
				// thread, so delivery moves the result onto the UI thread.
				Message msg = new Message();
				msg.what = SEARCH_PAYINFO_COMPLETE_MESSAGE_CODE;
				msg.obj = "";
				payManageActivityHandler.sendMessage(msg);
			}
		}).start();
	}

	private void buildListItemAdapter()
	{
		// A null page leaves both lists empty and the load-more button in its previous state.
		if (perPagePayList != null)
		{
			int loadSize = Math.min(perLoadItemSize, perPagePayList.size());
			for (int i = 0; i < loadSize; i++)
			{
				loadPayInfoAdapter.getPayInfoList().add(perPagePayList.get(i));
				loadFixedPayInfoAdapter.getPayInfoList().add(perPagePayList.get(i));
			}
			// With a total of 15, everything fits on one page and the button is hidden. With 16,
			// it shows because one row is still left.
			if (totalNumber <= perLoadItemSize)
			{
				btnLoadMore.setVisibility(View.GONE);
			}
			else
			{
				btnLoadMore.setVisibility(View.VISIBLE);
			}

			loadPayInfoAdapter.notifyDataSetChanged();
			loadFixedPayInfoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Installs mirrored listeners on the two lists. Whichever list scrolls moves both lists to its
	 * first visible position and pixel offset.
	 */
	public void setListViewOnTouchAndScrollListener(final ListView listView1, final ListView listView2)
	{
		listView2.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// When scrolling starts or stops, the lists are realigned exactly if their first
				// children's tops differ at all.
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) || (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL))
				{
					View subView = view.getChildAt(0);
					View firstView = listView1.getChildAt(0);
					if (subView != null && listView1 != null && firstView != null)
					{
						final int top = subView.getTop();
						final int top1 = listView1.getChildAt(0).getTop();
						final int position = view.getFirstVisiblePosition();
						if (top != top1)
						{
							listView1.setSelectionFromTop(position, top);
							listView2.setSelectionFromTop(position, top);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				View subView = view.getChildAt(0);
				if (subView != null && listView1 != null)
				{
					final int top = subView.getTop();
					View firstView = listView1.getChildAt(0);
					int left = 7;
					if (firstView != null)
					{
						final int top1 = listView1.getChildAt(0).getTop();
						// During scrolling the lists are realigned only when the tops differ by 7
						// px or more. For example, with top1 = -15 and top = -20 the gap is 5, so
						// nothing happens. With top = -30, -22 >= -30 holds, so both lists jump to
						// firstVisibleItem at -30.
						if (top1 - left >= top || top >= top1 + left)
						{
							listView1.setSelectionFromTop(firstVisibleItem, top);
							listView2.setSelectionFromTop(firstVisibleItem, top);
						}
					}
				}
			}
		});
		// This is the same logic as above with the roles of the two lists swapped.
		listView1.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) || (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL))
				{
					View subView = view.getChildAt(0);
					View firstView = listView2.getChildAt(0);
					if (subView != null && listView2 != null && firstView != null)
					{
						final int top = subView.getTop();
						final int top1 = listView2.getChildAt(0).getTop();

						final int position = view.getFirstVisiblePosition();
						if (top != top1)
						{
							listView1.setSelectionFromTop(position, top);
							listView2.setSelectionFromTop(position, top);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				View subView = view.getChildAt(0);
				if (subView != null && listView2 != null)
				{
					final int top = subView.getTop();
					View firstView = listView2.getChildAt(0);
					int left = 7;
					if (firstView != null)
					{
						final int top1 = listView2.getChildAt(0).getTop();
						if (top1 - left >= top || top >= top1 + left)
						{
							listView1.setSelectionFromTop(firstVisibleItem, top);
							listView2.setSelectionFromTop(firstVisibleItem, top);
						}
					}
				}
			}
		});
	}

	private void loadMoreData()
	{
		pageIndex++;
		// The count is taken before this page's rows are added.
		int count = loadPayInfoAdapter.getCount();
		int maxSize = totalNumber;
		perPagePayList = payDao.selectPayInfoList(AppStaticInfo.getLoginedServerGuid(), searchPayDate, pageIndex, perLoadItemSize);
		// With a total of 40, the first click sees count 15, and since 30 < 40 a full page of 15
		// is added. The next click sees count 30, and since 45 is not < 40, the else branch adds
		// every row returned, removes both footers and shows the toast. With a total of 30 and
		// count 15, 30 is not < 30, so the completing page also ends loading.
		if ((perLoadItemSize + count) < maxSize)
		{
			// This branch reads exactly perLoadItemSize rows by index, so it expects the DAO to
			// return a full page.
			for (int i = 0; i < perLoadItemSize; i++)
			{
				loadPayInfoAdapter.getPayInfoList().add(perPagePayList.get(i));
				loadFixedPayInfoAdapter.getPayInfoList().add(perPagePayList.get(i));
			}
		}
		else
		{
			for (int i = 0; i < perPagePayList.size(); i++)
			{
				loadPayInfoAdapter.getPayInfoList().add(perPagePayList.get(i));
				loadFixedPayInfoAdapter.getPayInfoList().add(perPagePayList.get(i));
			}
			lstViewPayInfo.removeFooterView(loadMoreDataView);
			lstViewStaticPayInfo.removeFooterView(loadFixedMoreDataView);
			Toast.makeText(PayManageActivity.this, "数据全部加载完成，没有更多数据！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns true without adding any items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	/**
	 * The activity's own scroll callbacks are empty. List syncing is done by the listeners set in
	 * setListViewOnTouchAndScrollListener.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	/**
	 * The handler is static and holds only a WeakReference, so a pending message does not keep the
	 * activity alive. If the activity is gone, the message is dropped.
	 */
	private static class PayManageActivityHandler extends Handler
	{
		private WeakReference<PayManageActivity> activityReference;

		public PayManageActivityHandler(PayManageActivity activity)
		{
			activityReference = new WeakReference<PayManageActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			PayManageActivity activity = activityReference.get();
			if (activity != null)
			{
				switch (msg.what)
				{
					case SEARCH_PAYINFO_COMPLETE_MESSAGE_CODE:
					{
						// Both lists are cleared again before building, so they hold only the
						// fresh first page even if rows were added while the query ran.
						activity.loadFixedPayInfoAdapter.getPayInfoList().clear();
						activity.loadPayInfoAdapter.getPayInfoList().clear();
						activity.buildListItemAdapter();
						activity.prgDialogSearchPay.cancel();

						break;
					}
				}
			}
		}
	}
}
