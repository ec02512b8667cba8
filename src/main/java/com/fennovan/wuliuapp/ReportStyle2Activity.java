/*
 * Shows one of three two-part reports: income or receivable rows in the upper table, and expense
 * or payable rows in the lower one. The intent extra picks the report kind, and onCreate uses it
 * to size the layouts, choose column definitions, build both header rows and attach one adapter
 * per table. The search button checks the date fields, shows a progress dialog and calls the
 * report service on a worker thread. That thread posts the result to a static handler, which runs
 * showSearchReport on the main thread and closes the dialog. showSearchReport refills both
 * adapters' lists, appends a total row to each and writes the difference between the two totals.
 * Shared state includes reportMethodName, selectedNetInfo and the two adapters.
 */
package com.fennovan.wuliuapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellanex.framework.common.WellaNexDialog;
import com.wellanex.framework.common.WellaNexHorizontalScrollView;
import com.wellanex.framework.common.WellaNexListView;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.dao.NetInfoDao;
import com.fennovan.wuliuapp.data.NetInfo;
import com.fennovan.wuliuapp.utils.CallHHBHttpHelper;
import com.fennovan.wuliuapp.utils.CallReportServiceResult;
import com.fennovan.wuliuapp.utils.FennoVanAppUtil;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 报表查询结果显示窗口，报表样式2
 */
public class ReportStyle2Activity extends Activity implements View.OnClickListener {

	/** 报表列表控件对应的数据适配器 **/
	private LoadReportStyle1Adapter loadReportInfoAdapter;
	/**
	 * Adapter for the lower table; onCreate creates it from scrollReportColumnList_ZhiChu, and
	 * showSearchReport clears and refills its row list on every successful search.
	 */
	private LoadReportStyle1Adapter loadReportInfoAdapter_ZhiChu;

	/** 报表列定义集合 **/
	private List<ReportColumnInfo> scrollReportColumnList;
	/**
	 * Column definitions for the lower table, filled by one of the initial*ReportColumnList
	 * methods; onCreate must fill them before buildReportColumnGrid and the adapter constructors
	 * read them.
	 */
	private List<ReportColumnInfo> scrollReportColumnList_ZhiChu;

	/** 报表展示列表 **/
	private WellaNexListView lstViewReportInfo;
	/**
	 * List view for the lower table; it gets its adapter at the end of onCreate.
	 */
	private WellaNexListView lstViewReportInfo_ZhiChu;

	/** 控件imgBtnGoback引用变量 **/
	private ImageButton imgBtnGoback;

	/** 控件edtBeginDate引用变量 **/
	private EditText edtBeginDate;

	/** 控件edtEndDate引用变量 **/
	private EditText edtEndDate;
	/**
	 * Header row of the upper table; buildReportColumnGrid clears it and adds one text cell and
	 * one separator per column.
	 */
	private LinearLayout layoutReportColumn;
	private LinearLayout layoutReportColumn_ZhiChu;
	/**
	 * Title text, set in onCreate from the report kind.
	 */
	private TextView txtViewReportTitle;

	/** 控件btnSearchReport引用变量 **/
	private Button btnSearchReport;

	/** 注意：该Handler 一定要使用private static类型 **/
	private static class ReportStyle2ActivityHandler extends Handler {
		/**
		 * 功能：构造函数 Constructor for ReportStyle2ActivityHandler
		 */
		public ReportStyle2ActivityHandler(ReportStyle2Activity activity) {
			// The handler holds only a weak reference, so a search thread that posts after the
			// activity is gone does not keep the activity reachable.
			reportActivity = new WeakReference<ReportStyle2Activity>(activity);
		}

		/**
		 * 功能：异步通知消息处理函数，处理方法如下：
		 * <p>
		 * 1、如果是SEARCH_REPORT_INFO_MESSAGE_CODE消息，则调用showSearchReport(CallReportServiceResult
		 * searchReportResult)函数显示查询结果
		 * <p>
		 * 2、关闭查询提示对话框
		 * <p>
		 * 
		 * @param msg
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			// get() returns null once the activity has been collected; the message is then
			// dropped, including the dialog cancel.
			ReportStyle2Activity activity = reportActivity.get();
			if (activity != null) {
				// Messages with any other code are ignored.
				if (msg.what == SEARCH_REPORT_INFO_MESSAGE_CODE) {
					// A null obj fails this instanceof test, so nothing is shown, but the dialog
					// below is still cancelled.
					if (msg.obj instanceof CallReportServiceResult) {
						CallReportServiceResult searchReportResult = (CallReportServiceResult) msg.obj;
						activity.showSearchReport(searchReportResult);
					}

					// Cancelled whether or not a result was shown, so the progress dialog opened
					// by operateSearchReportCommand never stays up after a reply arrives.
					activity.prgDialogSearchHint.cancel();
				}
			}
		}

		/**
		 * Set once in the constructor and read on every message.
		 */
		private WeakReference<ReportStyle2Activity> reportActivity;
	}

	/** 查询报表线程处理handler引用变量 **/
	private ReportStyle2ActivityHandler activityHandler;

	/** 控件prgDialogSearchHint引用变量 **/
	private ProgressDialog prgDialogSearchHint;

	/** 开始日期控件对应的日期选择按钮 **/
	private ImageView imgViewBeginDate;

	/** 结束日期控件对应的日期选择按钮 **/
	private ImageView imgViewEndDate;

	/** 控件scrollViewTitle引用变量 **/
	private WellaNexHorizontalScrollView scrollViewTitle;

	/** 控件scrollViewItem引用变量 **/
	private WellaNexHorizontalScrollView scrollViewItem;
	/**
	 * Title and item scroll views of the lower table; initialActivityComponent passes each one to
	 * the other and hides the title's scroll bar.
	 */
	private WellaNexHorizontalScrollView scrollViewTitle_ZhiChu;
	private WellaNexHorizontalScrollView scrollViewItem_ZhiChu;

	/** 网点列表的Adapter **/
	private ArrayAdapter<NetInfo> netInfoAdapter;

	/** 控件spinnerNetInfo引用变量，为选择网点的ArrayAdapter对象 **/
	private Spinner spinnerNetInfo;

	/** 界面获取的网点/部门列表 **/
	private List<NetInfo> netInfoList;

	/** 用户选择的Spinner对应的网点/部门信息 **/
	private NetInfo selectedNetInfo;

	/** 要查询的报表的方法名 **/
	private String reportMethodName;

	/** 查询报表数据完成的消息代码 **/
	private static final int SEARCH_REPORT_INFO_MESSAGE_CODE = 559240;

	/**
	 * @功能 配置报表主窗口的样式<br>
	 *
	 * @描述 <p>
	 *     分别获取屏幕分辨率和报表界面的布局高度，按照不同的百分比来设置报表列表数据显示的布局高度<br>
	 *     分别获取主报表布局、收入项目报表指标布局、支出指标项目报表布局、报表查询条件布局、收入列表真实的布局高度<br>
	 *
	 * @参数 @param savedInstanceState
	 * @return void
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_report_style2);

		reportMethodName = "netcash";
		// The extra chooses the report kind ("netcash", "netprofit" or "netarap"). The same string
		// is sent as the service method name and selects the branches in onCreate and
		// showSearchReport.
		reportMethodName = getIntent().getStringExtra("ReportMethodName");

		// Must run first, because the title view and header layouts used below are bound there.
		initialActivityComponent();

		// The visible display frame is the window area that is actually shown, so its height is
		// the space available to the whole screen layout.
		Rect outRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		// Heights are read from layout params, which hold the sizes declared in the layout
		// resource, because views have not been measured yet during onCreate.
		int topReportHeight = findViewById(R.id.layoutReportTop)
				.getLayoutParams().height;
		int bottomReportHeight = findViewById(R.id.layoutReportBottom)
				.getLayoutParams().height;
		// For example, a visible height of 1800 with a top bar of 150 and a bottom bar of 120
		// leaves 1530 for the main report area.
		int mainReportHeight = outRect.height() - topReportHeight
				- bottomReportHeight;

		int shouRuReportTitleHeight = findViewById(
				R.id.layoutShouRuReportTitle).getLayoutParams().height;
		int zhiChuReportTitleHeight = findViewById(
				R.id.layoutZhiChuReportTitle).getLayoutParams().height;
		int txtViewShouRuHeight = findViewById(R.id.txtViewShouRu)
				.getLayoutParams().height;
		int txtViewZhiChuHeight = findViewById(R.id.txtViewZhiChu)
				.getLayoutParams().height;
		// The remaining height is split evenly between the two tables. Continuing the example,
		// 1530 - 60 - 60 - 40 - 40 = 1330, giving 665 each.
		int reportItemListViewHeight = (mainReportHeight
				- shouRuReportTitleHeight - zhiChuReportTitleHeight
				- txtViewShouRuHeight - txtViewZhiChuHeight) / 2;

		findViewById(R.id.layoutMainReport).getLayoutParams().height = mainReportHeight;
		// Each item area is set 30 below its half, for example 665 - 30 = 635.
		findViewById(R.id.layoutShouRuItems).getLayoutParams().height = reportItemListViewHeight - 30;
		findViewById(R.id.layoutZhiChuItems).getLayoutParams().height = reportItemListViewHeight - 30;

		System.out.println(outRect.width());

		// Picks the title and column definitions for the report kind; the column lists are filled
		// only inside these branches.
		if (WellaNexStringUtils.equals(reportMethodName, "netcash")) {
			txtViewReportTitle.setText("现金日报表");

			initialNetCashReportColumnList();
		} else if (WellaNexStringUtils.equals(reportMethodName, "netprofit")) {
			txtViewReportTitle.setText("营业利润表");

			initialNetProfitReportColumnList();
		} else if (WellaNexStringUtils.equals(reportMethodName, "netarap")) {
			txtViewReportTitle.setText("应收应付表");

			initialNetArapReportColumnList();
		}

		// 构建报表列表
		buildReportColumnGrid();

		// 初始化报表列表数据
		loadReportInfoAdapter = new LoadReportStyle1Adapter(this, false,
				scrollReportColumnList);
		lstViewReportInfo.setAdapter(loadReportInfoAdapter);

		loadReportInfoAdapter_ZhiChu = new LoadReportStyle1Adapter(this, false,
				scrollReportColumnList_ZhiChu);
		lstViewReportInfo_ZhiChu.setAdapter(loadReportInfoAdapter_ZhiChu);
	}

	/**
	 * @功能 根据每列的定义信息构建报表列表，收入项目和支出项目标题都要构建<br>
	 *
	 * @描述 <p>
	 *     根据getWidth获取列的宽度，该列动态增加生成列并添加分割线，每一列需要显示的内容是getTitle方法的返回值<br>
	 *
	 * @return void
	 */
	private void buildReportColumnGrid() {
		// Clearing first means a rebuild replaces the header instead of appending a second copy.
		layoutReportColumn.removeAllViews();
		for (ReportColumnInfo columnInfo : scrollReportColumnList) {
			// 增加列
			TextView txtView = new TextView(ReportStyle2Activity.this);
			txtView.setText(columnInfo.getTitle());
			// The column width from ReportColumnInfo is used as a pixel width, and the height
			// wraps the title text.
			LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(
					columnInfo.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
			txtView.setLayoutParams(columnParams);
			layoutReportColumn.addView(txtView);

			// 增加分隔符
			View lineView = new View(ReportStyle2Activity.this);
			// A 2-pixel grey separator follows every column, including the last one.
			lineView.setLayoutParams(new LinearLayout.LayoutParams(2,
					LinearLayout.LayoutParams.MATCH_PARENT));
			lineView.setBackgroundColor(0xffc3c3c3);
			layoutReportColumn.addView(lineView);
		}
		
		// The lower header is built the same way from its own column list.
		layoutReportColumn_ZhiChu.removeAllViews();
		for (ReportColumnInfo columnInfo : scrollReportColumnList_ZhiChu) {
			//增加列
			TextView txtView = new TextView(ReportStyle2Activity.this);
			txtView.setText(columnInfo.getTitle());
			LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(columnInfo.getWidth(),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			txtView.setLayoutParams(columnParams);
			layoutReportColumn_ZhiChu.addView(txtView);
			
			//增加分隔符
			View lineView = new View(ReportStyle2Activity.this);
			lineView.setLayoutParams(new LinearLayout.LayoutParams(2,
					LinearLayout.LayoutParams.MATCH_PARENT));
			lineView.setBackgroundColor(0xffc3c3c3);
			layoutReportColumn_ZhiChu.addView(lineView);
		}
	}

	/**
	 * @功能 初始化应收应付报表列信息，注意收入表单为应收，支出表单为应付<br>
	 *
	 * @描述 <p>
	 *     1.分别构建收入项目和支出项目报表的报表字段及标题<br>
	 *     2.分别设置收入项目和支出项目报表文本内容、修改毛利相关文字说明<br>
	 *     注意：收入表单为应收，支出表单为应付<br>
	 *
	 * @return void
	 */
	private void initialNetArapReportColumnList() {
		// Receivable/payable report. The second arguments match the keys of the per-field rows and
		// total rows that showSearchReport builds in its netarap branch.
		scrollReportColumnList = new ArrayList<ReportColumnInfo>();
		scrollReportColumnList
				.add(new ReportColumnInfo("序号", "#Index", 50, false));
		scrollReportColumnList
				.add(new ReportColumnInfo("应收项目", "应收项目", 200, false));
		scrollReportColumnList
				.add(new ReportColumnInfo("应收金额", "应收金额", 200, false));

		// The lower table is the payable side; its keys match the payable rows built in
		// showSearchReport.
		scrollReportColumnList_ZhiChu = new ArrayList<ReportColumnInfo>();
		scrollReportColumnList_ZhiChu
				.add(new ReportColumnInfo("序号", "#Index", 50, false));
		scrollReportColumnList_ZhiChu
				.add(new ReportColumnInfo("应付项目", "应付项目", 200, false));
		scrollReportColumnList_ZhiChu
				.add(new ReportColumnInfo("应付金额", "应付金额", 200, false));

		((TextView) findViewById(R.id.txtViewShouRu)).setText("应收");
		((TextView) findViewById(R.id.txtViewZhiChu)).setText("应付");

		((TextView) findViewById(R.id.txtViewTitle_MaoLi)).setText("余额");
		((TextView) findViewById(R.id.txtViewTitle_MaoLiLv)).setVisibility(View.INVISIBLE);
	}

	/**
	 * @功能 初始化现金日报表列信息<br>
	 *
	 * @描述 <p>
	 *     1.分别构建收入项目和支出项目报表字段及标题<br>
	 *
	 * @return void
	 */
	private void initialNetCashReportColumnList() {
		// Cash report. The keys "收支项目", "inPrice" and "payPrice" are the ones showSearchReport
		// reads for the totals and writes into the total rows.
		scrollReportColumnList = new ArrayList<ReportColumnInfo>();
		scrollReportColumnList
				.add(new ReportColumnInfo("序号", "#Index", 50, false));
		scrollReportColumnList
				.add(new ReportColumnInfo("收入项目", "收支项目", 200, false));
		scrollReportColumnList
				.add(new ReportColumnInfo("收入金额", "inPrice", 200, false));

		scrollReportColumnList_ZhiChu = new ArrayList<ReportColumnInfo>();
		scrollReportColumnList_ZhiChu
				.add(new ReportColumnInfo("序号", "#Index", 50, false));
		scrollReportColumnList_ZhiChu
				.add(new ReportColumnInfo("支出项目", "收支项目", 200, false));
		scrollReportColumnList_ZhiChu
				.add(new ReportColumnInfo("支出金额", "payPrice", 200, false));
	}

	/**
	 * @功能 初始化营业利润表中收入列字段信息，及支出列字段信息<br>
	 *
	 * @描述 <p>
	 *     1.分别构建收入项目和支出项目报表字段及标题<br>
	 *
	 * @return void
	 */
	private void initialNetProfitReportColumnList() {
		// Profit report. Both tables read "费用类型" and "支出金额", including the income amount column;
		// showSearchReport also reads "支出金额" for the income total.
		scrollReportColumnList = new ArrayList<ReportColumnInfo>();
		scrollReportColumnList
				.add(new ReportColumnInfo("序号", "#Index", 50, false));
		scrollReportColumnList.add(new ReportColumnInfo("收入项目", "费用类型",
				200, false));
		scrollReportColumnList.add(new ReportColumnInfo("收入金额", "支出金额",
				200, false));

		// The lower table uses the same two keys, so income and expense rows share one row format.
		scrollReportColumnList_ZhiChu = new ArrayList<ReportColumnInfo>();
		scrollReportColumnList_ZhiChu
				.add(new ReportColumnInfo("序号", "#Index", 50, false));
		scrollReportColumnList_ZhiChu.add(new ReportColumnInfo("支出项目", "费用类型",
				200, false));
		scrollReportColumnList_ZhiChu.add(new ReportColumnInfo("支出金额", "支出金额",
				200, false));
	}

	/**
	 * @功能 初始化页面组件，为控件添加对应的事件处理侦听器<br>
	 *
	 * @return void
	 */
	private void initialActivityComponent() {
		layoutReportColumn = (LinearLayout) findViewById(R.id.layoutReportColumn);
		layoutReportColumn_ZhiChu = (LinearLayout) findViewById(R.id.layoutReportColumn_ZhiChu);
		txtViewReportTitle = (TextView) findViewById(R.id.txtViewReportTitle);
		btnSearchReport = (Button) findViewById(R.id.btnSearchReport);
		btnSearchReport.setOnClickListener(this);

		imgBtnGoback = (ImageButton) findViewById(R.id.imgBtnGoBack);
		imgBtnGoback.setOnClickListener(this);

		edtBeginDate = (EditText) findViewById(R.id.edtBeginDate);
		edtEndDate = (EditText) findViewById(R.id.edtEndDate);

		// One progress dialog and one handler are created per activity and reused for every
		// search.
		prgDialogSearchHint = new ProgressDialog(this);
		activityHandler = new ReportStyle2ActivityHandler(this);

		// The two date icons share this activity's click listener; onClick tells them apart by
		// view id.
		imgViewBeginDate = (ImageView) findViewById(R.id.imgViewBeginDate);
		imgViewEndDate = (ImageView) findViewById(R.id.imgViewEndDate);
		imgViewBeginDate.setOnClickListener(this);
		imgViewBeginDate.setTag(edtBeginDate);
		imgViewEndDate.setOnClickListener(this);
		imgViewEndDate.setTag(edtEndDate);

		lstViewReportInfo = (WellaNexListView) findViewById(R.id.lstViewReportInfo);
		scrollViewTitle = (WellaNexHorizontalScrollView) findViewById(R.id.horizontalScrollViewTitle);
		scrollViewTitle.setHorizontalScrollBarEnabled(false);
		scrollViewItem = (WellaNexHorizontalScrollView) findViewById(R.id.horizontalScrollViewItem);
		scrollViewItem.setAnotherView(scrollViewTitle, null);
		scrollViewTitle.setAnotherView(scrollViewItem, null);

		lstViewReportInfo_ZhiChu = (WellaNexListView) findViewById(R.id.lstViewReportInfo_ZhiChu);
		scrollViewTitle_ZhiChu = (WellaNexHorizontalScrollView) findViewById(R.id.horizontalScrollViewTitle_ZhiChu);
		scrollViewTitle_ZhiChu.setHorizontalScrollBarEnabled(false);
		scrollViewItem_ZhiChu = (WellaNexHorizontalScrollView) findViewById(R.id.horizontalScrollViewItem_ZhiChu);
		scrollViewItem_ZhiChu.setAnotherView(scrollViewTitle_ZhiChu, null);
		scrollViewTitle_ZhiChu.setAnotherView(scrollViewItem_ZhiChu, null);

		spinnerNetInfo = (Spinner) findViewById(R.id.spinnerNetInfo);

		// Loads the network points of the logged-in server, then puts a "全部网点" entry with an empty
		// ID in front so it is the spinner's first item.
		netInfoList = new NetInfoDao(this)
				.selectNetInfoList(AppStaticInfo.getLoginedServerGuid());
		NetInfo allNetInfo = new NetInfo();
		allNetInfo.setNetDeptID("");
		allNetInfo.setNetDeptName("全部网点");

		// 将“全部网点”放到第一个位置
		netInfoList.add(0, allNetInfo);

		netInfoAdapter = new ArrayAdapter<NetInfo>(this,
				android.R.layout.simple_spinner_item, netInfoList);
		netInfoAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerNetInfo.setAdapter(netInfoAdapter);
		// Until a selection callback arrives, selectedNetInfo stays null, and
		// operateSearchReportCommand sends an empty ID in that case, the same ID as the first
		// entry.
		spinnerNetInfo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the chosen entry; its ID is read only when the next search starts.
				selectedNetInfo = netInfoAdapter.getItem(position);
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any menu items.
		return true;
	}

	/**
	 * 实现OnClickListener采用统一处理<br>
	 * 当点击按钮时，触发该方法<br>
	 * 参数View v：当前触发该方法的对象<br>
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)<br>
	 *      <br>
	 */
	@Override
	public void onClick(View v) {
		// One dispatcher serves the back button, the search button and both date icons registered
		// in initialActivityComponent.
		switch (v.getId()) {
		case R.id.imgBtnGoBack:
			operateGoBackCommand();
			break;
		case R.id.btnSearchReport:
			operateSearchReportCommand();
			break;
		case R.id.imgViewBeginDate:
			// false targets the begin-date field and true the end-date field.
			operateSelectDate(false);
			break;
		case R.id.imgViewEndDate:
			operateSelectDate(true);
			break;
		}
	}

	/**
	 * 功能：弹出日期选择对话框<br>
	 * 
	 * 描述：<br>
	 * 1.将选择的日期写入开始日期或结束日期文本控件<br>
	 * <br>
	 * 
	 * @param isEndDate
	 *            是否为结束日期<br>
	 */
	private void operateSelectDate(final boolean isEndDate) {
		// 根据 isEndDate 决定修改开始日期还是结束日期
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month,
					int dayOfMonth) {
				// Falls back to the begin-date field unless the dialog was opened for the end
				// date.
				EditText edtDateCtrl = edtBeginDate;
				if (isEndDate)
					edtDateCtrl = edtEndDate;
				// DatePicker months are zero-based, hence month + 1. Zero padding gives the
				// yyyy-MM-dd text that operateSearchReportCommand parses: month index 2 and day 7
				// become "-03-07".
				edtDateCtrl.setText(new StringBuilder()
						.append(String.valueOf(year)).append("-")
						.append(String.format("%02d", (month + 1))).append("-")
						.append(String.format("%02d", dayOfMonth)).toString());
			}
		};

		// 显示年月日对话框
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		// Calendar.MONTH is also zero-based, which is what DatePickerDialog expects, so the dialog
		// opens on today.
		DatePickerDialog dialog = new DatePickerDialog(this, listener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE));// 初始化当前日期
		dialog.show();
	}

	/**
	 * 功能：开始查询报表数据<br>
	 * 
	 * 描述：<br>
	 * 1.验证开始日期和结束日期是否符合格式要求<br>
	 * 2.通过后，显示正在查询的提示信息对话框<br>
	 * 3.查询数据在新的线程中处理，因此将查询参数列表传递到查询线程中<br>
	 * 4.启动新的线程调用报表查询接口<br>
	 * <br>
	 * 
	 */
	private void operateSearchReportCommand() {
		// All inputs are read on the main thread into final locals, so the worker thread never
		// touches views or the selection field.
		final String loginUrl = AppStaticInfo.getLoginedServerURL();
		final String userLoginName = AppStaticInfo.getUserLoginName();
		final String password = AppStaticInfo.getUserPassword();
		// The report service address is built from the logged-in server's URL and port.
		final String reportUrl = FennoVanAppUtil.buildReportServiceUrl(AppStaticInfo.getLoginedServerInfo().getServerURL(), AppStaticInfo.getLoginedServerInfo().getServerPort());
		// Without a spinner selection the empty ID is sent.
		final String netId = selectedNetInfo == null ? "" : selectedNetInfo.getNetDeptID();
		final String bDate = edtBeginDate.getText().toString();
		final String eDate = edtEndDate.getText().toString();
		
		Date beginDate = new Date(0);
		Date endDate = new Date();
		
		// An empty begin date is compared as the earliest time and an empty end date as the
		// current time, but the empty text itself is what gets sent to the service.
		if (!WellaNexStringUtils.isNullOrEmpty(bDate)) {
			// The null default makes a parse failure visible; the warning returns before any
			// dialog or thread starts.
			beginDate = WellaNexStringUtils.tryParseDate(bDate, "yyyy-MM-dd", null);
			if (beginDate == null) {
				WellaNexDialog.showWarningDialog(this, "请正确输入开始时间！");
				return;
			}
		}
		
		if (!WellaNexStringUtils.isNullOrEmpty(eDate)) {
			// The end date goes through the same check: a failed parse stops the search with its
			// own warning.
			endDate = WellaNexStringUtils.tryParseDate(eDate, "yyyy-MM-dd", null);
			if (endDate == null) {
				WellaNexDialog.showWarningDialog(this, "请正确输入结束时间！");
				return;
			}
		}
		
		// Compares in milliseconds, so equal dates pass. With an empty end date, a begin date
		// later than now is rejected.
		if (beginDate.getTime() > endDate.getTime()) {
			WellaNexDialog.showWarningDialog(this, "开始时间不可大于结束时间！");
			return;
		}
		
		prgDialogSearchHint.setTitle("查询");
		prgDialogSearchHint.setMessage("正在查询数据，请稍等......");
		// Shown before the thread starts; the handler cancels it when the reply message arrives.
		prgDialogSearchHint.show();

		// The service call runs off the main thread, and its result goes back through the handler
		// so that views are only changed on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 调用报表查询接口
				CallReportServiceResult searchReportResult = CallHHBHttpHelper
						.callReportService(loginUrl, reportUrl, reportMethodName,
								netId, bDate, eDate,
								userLoginName, password);

				// 后续处理下发通知处理
				Message msg = new Message();
				msg.what = SEARCH_REPORT_INFO_MESSAGE_CODE;
				msg.obj = searchReportResult;
				// The handler was created on the main thread in initialActivityComponent, so
				// handleMessage runs there.
				activityHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * @功能 显示报表数据
	 *
	 * @描述 <p>
	 *      1.分别根据不同的报表类型返回对应的信息<br>
	 *
	 * @参数 @param searchReportResult 查询的返回结果
	 * @return void
	 */
	private void showSearchReport(CallReportServiceResult searchReportResult) {
		// 如果返回信息不是OK，则打开错误提示弹出框
		if (!"OK".equals(searchReportResult.getCallResult())) {
			// The call result text itself is shown as the error message.
			WellaNexDialog.showErrorDialog(this,
					searchReportResult.getCallResult());
		} else {
			// 如果返回信息是OK，则说明是查询正常，显示查询返回结果
			if (searchReportResult.getReportData() == null) {
				// Reached when the call reports OK but carries no row data.
				WellaNexDialog.showErrorDialog(this, "查询报表数据发生异常，请稍后再试！");
			} else {
				// 显示查询正常的数据行
				loadReportInfoAdapter.getReportInfoList().clear();
				loadReportInfoAdapter_ZhiChu.getReportInfoList().clear();
				
				// These totals feed the profit and rate step at the end for the netcash and
				// netprofit reports.
				double total_ShouRu = 0;
				double total_ZhiChu = 0;

				// Cash report: the "收支" value routes each row; "收入" goes to the upper table, "支出"
				// to the lower one, and rows with other values are dropped. Amounts that do not
				// parse count as 0.
				if (WellaNexStringUtils.equals(reportMethodName, "netcash")) {
					for (Map<String, String> info : searchReportResult
							.getReportData()) {
						String moneyType = info.get("收支");
						if (WellaNexStringUtils.equals(moneyType, "收入")) {
							loadReportInfoAdapter.getReportInfoList().add(info);

							total_ShouRu += WellaNexStringUtils.tryParseDouble(
									info.get("inPrice"), 0.00);
						}

						if (WellaNexStringUtils.equals(moneyType, "支出")) {
							loadReportInfoAdapter_ZhiChu.getReportInfoList()
									.add(info);

							total_ZhiChu += WellaNexStringUtils.tryParseDouble(
									info.get("payPrice"), 0.00);
						}
					}

					// 添加合计信息
					Map<String, String> mapTotalShouRu = new HashMap<String, String>();
					mapTotalShouRu.put("收支项目", "合计");
					mapTotalShouRu.put("inPrice", String.valueOf(total_ShouRu));
					loadReportInfoAdapter.getReportInfoList().add(
							mapTotalShouRu);
					Map<String, String> mapTotalZhiChu = new HashMap<String, String>();
					mapTotalZhiChu.put("收支项目", "合计");
					mapTotalZhiChu.put("payPrice", String.valueOf(total_ZhiChu));
					loadReportInfoAdapter_ZhiChu.getReportInfoList().add(
							mapTotalZhiChu);
				} else if (WellaNexStringUtils.equals(reportMethodName,
						"netprofit")) {
					// Empty maps are the defaults, so a total row is always appended, even when no
					// -2 or 3 row arrives.
					Map<String, String> mapTotalShouRu = new HashMap<String, String>();
					Map<String, String> mapTotalZhiChu = new HashMap<String, String>();
					
					for (Map<String, String> info : searchReportResult
							.getReportData()) {
						int inout = WellaNexStringUtils.tryParseInteger(
								info.get("inout"), 0);

						if (inout == 0 || inout == -1) {
							loadReportInfoAdapter.getReportInfoList().add(info);
						}
						if (inout == -2) {
							total_ShouRu = WellaNexStringUtils.tryParseDouble(
									info.get("支出金额"), 0.00);
							
							// The service's own row becomes the income total row.
							mapTotalShouRu = info;
						}
					
						if (inout == 1 || inout == 2) {
							loadReportInfoAdapter_ZhiChu.getReportInfoList().add(
									info);
							// Expense rows add to the running total; a later inout 3 row
							// overwrites that sum.
							total_ZhiChu += WellaNexStringUtils.tryParseDouble(
									info.get("支出金额"), 0.00);
						}
						if (inout == 3) {
							total_ZhiChu = WellaNexStringUtils.tryParseDouble(
								info.get("支出金额"), 0.00);
						
							mapTotalZhiChu = info;
						}
					}
					
					// The total rows are appended after all data rows, so they always appear last.
					loadReportInfoAdapter.getReportInfoList().add(mapTotalShouRu);
					loadReportInfoAdapter_ZhiChu.getReportInfoList().add(mapTotalZhiChu);
				} else if (WellaNexStringUtils.equals(reportMethodName,
						"netarap")) {
					// Receivable/payable report: the field names of the first data object, in
					// order, decide which fields are receivable and which are payable.
					List<String> fieldNameList = new ArrayList<String>();
					
					try {
						// 从第一行数据中提取字段名，保留字段顺序
						JSONObject jsonData = new JSONObject(searchReportResult.getJsonData());
						if (!jsonData.isNull("data")) {
							// The raw "data" text of the JSON reply is parsed by hand, not by
							// field access.
							String reportDataValue = jsonData.getString("data");
							if (!WellaNexStringUtils.isNullOrEmpty(reportDataValue)){
								// Drops the outer brackets of the array text. Cutting at the first
								// "}" keeps only the first object, so [{"a":1,"b":2},{...}]
								// becomes {"a":1,"b":2.
								reportDataValue = reportDataValue.substring(1, reportDataValue.length()-1);
								int firstIndex = reportDataValue.indexOf("}");
								reportDataValue = reportDataValue.substring(0, firstIndex);
								
								// Matches each quoted name followed by a colon. Group 0 is the
								// whole match, such as "a": with its quote, and group 1 is the
								// bare name a.
								Pattern pattern = Pattern.compile("\"([^\"]*)\":");
								Matcher matcher = pattern.matcher(reportDataValue);
								
								while (matcher.find()) {
									int groupCount = matcher.groupCount();
									for (int i = 0; i <= groupCount; i++) {
										String fieldName = matcher.group(i);
										// Filters out group 0, because it starts with a quote, and
										// keeps only the bare names.
										if (!WellaNexStringUtils.isNullOrEmpty(fieldName) && !fieldName.startsWith("\"")) {
											fieldNameList.add(fieldName);
										}
									}
								}
							}
						}
					} catch (Exception ex) {
					}
					
					// Receivable fields lie strictly between "bBalTotal" and "=收入小计=", and payable
					// fields between "=收入小计=" and "=小计支出=". For [x, bBalTotal, r1, r2, =收入小计=, p1,
					// =小计支出=], receivable is 2..3 and payable is 5..5.
					int iYingShouBeginIndex = -1;
					int iYingShouEndIndex = -1;
					int iYingFuBeginIndex = -1;
					int iYingFuEndIndex = -1;
					List<String> yingShouProjectsList = new ArrayList<String>();
					List<String> yingFuProjectsList = new ArrayList<String>();
					
					// Field ranges are worked out only when the reply has at least one data row.
					if (searchReportResult.getReportData().size() > 0) {
						int index = -1;
						for (String fieldName : fieldNameList) {
							index = index + 1;
							if (WellaNexStringUtils.equals("bBalTotal", fieldName)) {
								iYingShouBeginIndex = index + 1;
								continue;
							}
							if (WellaNexStringUtils.equals("=收入小计=", fieldName)) {
								iYingShouEndIndex = index - 1;
								iYingFuBeginIndex = index + 1;
								continue;
							}
							if (WellaNexStringUtils.equals("=小计支出=", fieldName)) {
								iYingFuEndIndex = index - 1;
								continue;
							}
						}
						
						// Copies the names inside each range, in their JSON order, as project
						// names.
						for (int i = iYingShouBeginIndex; i <= iYingShouEndIndex; i++) {
							String fieldName = fieldNameList.get(i);
							yingShouProjectsList.add(fieldName);
						}
						
						for (int i = iYingFuBeginIndex; i <= iYingFuEndIndex; i++) {
							String fieldName = fieldNameList.get(i);
							yingFuProjectsList.add(fieldName);
						}
					}
					
					// Each receivable project is summed over all rows; missing or unparsable
					// values count 0. For example, "10" and "5.5" give 15.5.
					double totalYingShouMoney = 0;
					for (String projectName : yingShouProjectsList) {
						//查询当前项目的金额
						double totalProjectMoney = 0;
						
						Map<String, String> mapInfo = new HashMap<String, String>();
						mapInfo.put("应收项目", projectName);
						for (Map<String, String> info : searchReportResult.getReportData()) {
							totalProjectMoney += WellaNexStringUtils.tryParseDouble(info.get(projectName), 0);
						}
						
						mapInfo.put("应收金额", String.valueOf(totalProjectMoney));
						
						totalYingShouMoney += totalProjectMoney;
						loadReportInfoAdapter.getReportInfoList().add(mapInfo);
					}
				
					// The receivable total row follows the per-project rows.
					Map<String, String> totalYingShouInfo = new HashMap<String, String>();
					totalYingShouInfo.put("应收项目", "应收合计");
					totalYingShouInfo.put("应收金额", String.valueOf(totalYingShouMoney));
					loadReportInfoAdapter.getReportInfoList().add(totalYingShouInfo);
					
					double totalYingFuMoney = 0;
					// Payable projects are summed the same way into the lower table.
					for (String projectName : yingFuProjectsList) {
						//查询当前项目的金额
						double totalProjectMoney = 0;
						
						Map<String, String> mapInfo = new HashMap<String, String>();
						mapInfo.put("应付项目", projectName);
						for (Map<String, String> info : searchReportResult.getReportData()) {
							totalProjectMoney += WellaNexStringUtils.tryParseDouble(info.get(projectName), 0);
						}
						
						mapInfo.put("应付金额", String.valueOf(totalProjectMoney));
						
						totalYingFuMoney += totalProjectMoney;
						loadReportInfoAdapter_ZhiChu.getReportInfoList().add(mapInfo);
					}
					
					Map<String, String> totalYingFuInfo = new HashMap<String, String>();
					totalYingFuInfo.put("应付项目", "应付合计");
					totalYingFuInfo.put("应付金额", String.valueOf(totalYingFuMoney));
					loadReportInfoAdapter_ZhiChu.getReportInfoList().add(totalYingFuInfo);
					
					((TextView)findViewById(R.id.txtViewMaoLi)).setText(String.valueOf(totalYingShouMoney - totalYingFuMoney));
				}

				// Notified after both lists are changed so that both tables redraw with the new
				// rows.
				loadReportInfoAdapter.notifyDataSetChanged();
				loadReportInfoAdapter_ZhiChu.notifyDataSetChanged();

				// 重新计算毛利
				if (WellaNexStringUtils.equals(reportMethodName, "netarap") == false) {
					// For the other two reports, the margin is income minus expense, and the rate
					// is margin / income * 100. For example, 1000 and 750 give 250 and 25.0%.
					double maoli = total_ShouRu - total_ZhiChu;
	
					// An income total of 0 becomes 1 only to avoid dividing by zero, so the rate
					// then equals margin * 100.
					if (total_ShouRu == 0)
						total_ShouRu = 1;
	
					double maolilv = maoli / total_ShouRu * 100;
					// Rounds half-up to two places; doubleValue then drops trailing zeros, so
					// 33.3333 shows as "33.33%" and 25 shows as "25.0%".
					BigDecimal bd = new BigDecimal(maolilv);
					String textMaoLiLv = String.valueOf(bd
							.setScale(2, BigDecimal.ROUND_HALF_UP)
							.doubleValue())
							+ "%";
		
					((TextView) findViewById(R.id.txtViewMaoLi)).setText(String
							.valueOf(maoli));
					((TextView) findViewById(R.id.txtViewMaoLiLv))
							.setText(textMaoLiLv);
				}
			}
		}
	}

	/**
	 * 功能：关闭当前窗口<br>
	 * 
	 * 描述：<br>
	 * 1.直接调用finish()方法<br>
	 * 
	 * @see android.app.Activity#finish()<br>
	 */
	private void operateGoBackCommand() {
		// Closes this screen and returns to the previous one.
		finish();
	}
}
