/*
 * Shows one of several tabular logistics reports chosen by an intent extra, with a fixed left
 * column block and a horizontally scrolling block of value columns. The create step chooses the
 * column definitions, builds matching header cells, and binds two adapters that share the same row
 * maps. A search validates the date range, calls the report service on a worker thread, and hands
 * the result back through a handler on the main thread. Result rows, plus a totals row for some
 * report kinds, are then loaded into both lists. Scroll listeners keep the rows of the two
 * vertical lists lined up.
 */
package com.fennovan.wuliuapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements OnClickListener so one onClick method can route the back button, search button and
 * both date icons by view id.
 */
public class ReportStyle1Activity extends Activity implements OnClickListener {

	private Button btnSearchReport;
	private ImageButton imgBtnGoback;
	private EditText edtBeginDate;
	private EditText edtEndDate;
	private ProgressDialog prgDialogSearchHint;
	/**
	 * Receives the worker thread's search result and applies it on the thread that created it,
	 * which is the main thread because it is built during onCreate.
	 */
	private ReportStyle1ActivityHandler activityHandler;
	private TextView txtViewReportTitle;
	private LinearLayout layoutFixedColumn;
	private LinearLayout layoutReportColumn;
	private WellaNexListView lstViewFixedColumnInfo;
	private WellaNexListView lstViewReportInfo;
	/**
	 * Report kind sent with every service call and compared against the known keys both when
	 * choosing columns and when deciding which totals row to append.
	 */
	private String reportMethodName;
	private ImageView imgViewBeginDate;
	private ImageView imgViewEndDate;
	private WellaNexHorizontalScrollView scrollViewTitle;
	private WellaNexHorizontalScrollView scrollViewItem;
	/**
	 * Nets loaded for the logged-in server, with an all-nets entry inserted at position 0 before
	 * the spinner is bound.
	 */
	private List<NetInfo> netInfoList;
	private ArrayAdapter<NetInfo> netInfoAdapter;
	private Spinner spinnerNetInfo;
	/**
	 * Stays null until the spinner reports a selection; a null value is sent as an empty net id.
	 */
	private NetInfo selectedNetInfo;
	
	/**
	 * Tag that the handler checks so it only processes messages posted by the search thread.
	 */
	private static final int SEARCH_REPORT_INFO_MESSAGE_CODE = 0x88888;
	
	/**
	 * Column definitions for the pinned left block; the second constructor argument is the key
	 * looked up in each row map, as the totals methods use the same keys.
	 */
	private List<ReportColumnInfo> fixedReportColumnList;
	private List<ReportColumnInfo> scrollReportColumnList;
	
	/**
	 * Both adapters receive the same row maps, one rendering the fixed columns and the other the
	 * scrolling columns, so each row index refers to the same record in both lists.
	 */
	private LoadReportStyle1Adapter loadFixedColumnAdapter;
	private LoadReportStyle1Adapter loadReportInfoAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_report_style1);
		
		reportMethodName = "netget";
		// The extra decides the title and column layout below and is sent as the method name on
		// each search.
		reportMethodName = getIntent().getStringExtra("ReportMethodName");
		
		// Views must be looked up first because the title text and header layouts are used right
		// below.
		initialActivityComponent();		
		// Each branch sets both column lists; netget, netarr, netsend and arrarea share one layout
		// and differ only in the first column's title and key.
		if (WellaNexStringUtils.equals(reportMethodName,"netget")) {
			txtViewReportTitle.setText("网点收货统计报表");
			initialNetReportColumnList("收货网点", "网点名称");
		} else if (WellaNexStringUtils.equals(reportMethodName, "netarr")) {
			txtViewReportTitle.setText("网点到货统计报表");
			initialNetReportColumnList("到货网点", "网点名称");
		} else if (WellaNexStringUtils.equals(reportMethodName, "netsend")) {
			txtViewReportTitle.setText("收货网点未配载统计报表");
			initialNetReportColumnList("收货网点", "网点名称");
		} else if (WellaNexStringUtils.equals(reportMethodName, "arrarea")) {
			txtViewReportTitle.setText("到达地未配载统计报表");
			initialNetReportColumnList("到达地", "到达地");
		} else if (WellaNexStringUtils.equals(reportMethodName, "backbill")) {
			txtViewReportTitle.setText("回单情况表");
			initialBackBillReportColumnList();
		} else if (WellaNexStringUtils.equals(reportMethodName, "netcoll")) {
			txtViewReportTitle.setText("代收情况表");
			initialNetCollReportColumnList();
		} else if (WellaNexStringUtils.equals(reportMethodName, "arrnet")) {
			initialArrNetReportColumnList();
		} else if (WellaNexStringUtils.equals(reportMethodName, "arrnetarea")) {
			initialArrNetAreaReportColumnList();
		}
		
		// Needs fixedReportColumnList and scrollReportColumnList to be set by one of the branches
		// above, since it iterates both.
		buildReportColumnGrid();
		
		// The boolean tells the adapter which block it renders; the list passed sets which keys
		// and widths it shows.
		loadFixedColumnAdapter = new LoadReportStyle1Adapter(this, true, fixedReportColumnList);
		loadReportInfoAdapter = new LoadReportStyle1Adapter(this, false, scrollReportColumnList);
		
		lstViewFixedColumnInfo.setAdapter(loadFixedColumnAdapter);
		lstViewReportInfo.setAdapter(loadReportInfoAdapter);
	}

	/**
	 * Pins the arriving net name column and adds six total columns whose keys match the fields
	 * summed in countArrNetTotalData.
	 */
	@SuppressWarnings("deprecation")
	private void initialArrNetReportColumnList() {
		fixedReportColumnList = new ArrayList<ReportColumnInfo>();
		fixedReportColumnList.add(new ReportColumnInfo("到货网点","网点名称",150, false));
		scrollReportColumnList = new ArrayList<ReportColumnInfo>();
		scrollReportColumnList.add(new ReportColumnInfo("总票数","单据数", 150, false));
		scrollReportColumnList.add(new ReportColumnInfo("总件数","件数", 150, false));
		scrollReportColumnList.add(new ReportColumnInfo("总重量","重量", 150, false));
		scrollReportColumnList.add(new ReportColumnInfo("总体积","体积", 150, false));
		scrollReportColumnList.add(new ReportColumnInfo("总运费","运费", 200, false));
		scrollReportColumnList.add(new ReportColumnInfo("总代收款","代收", 200, false));
	}
	
	/**
	 * Same scrolling columns as the arrival report, with a different title on the pinned net
	 * column.
	 */
	@SuppressWarnings("deprecation")
	private void initialArrNetAreaReportColumnList() {
		fixedReportColumnList = new ArrayList<ReportColumnInfo>();
		fixedReportColumnList.add(new ReportColumnInfo("收货网网点","网点名称",150, false));
		scrollReportColumnList = new ArrayList<ReportColumnInfo>();
		scrollReportColumnList.add(new ReportColumnInfo("总票数","单据数", 150, false));
		scrollReportColumnList.add(new ReportColumnInfo("总件数","件数", 150, false));
		scrollReportColumnList.add(new ReportColumnInfo("总重量","重量", 150, false));
		scrollReportColumnList.add(new ReportColumnInfo("总体积","体积", 150, false));
		scrollReportColumnList.add(new ReportColumnInfo("总运费","运费", 200, false));
		scrollReportColumnList.add(new ReportColumnInfo("总代收款","代收", 200, false));
	}
	
	/**
	 * Builds one header cell per column, each followed by a divider, so the header widths match
	 * the row cells drawn by the adapters.
	 */
	@SuppressWarnings("deprecation")
	private void buildReportColumnGrid() {
		// Divider width in pixels, counted into the fixed block's total width.
		final int lineSplitWidth = 2;
		int fixColumnWidth = 0;
		ReportColumnInfo columnInfo;
		layoutFixedColumn.removeAllViews();
		for (int index=0; index<fixedReportColumnList.size(); index++) {
			columnInfo = fixedReportColumnList.get(index);
			TextView txtView = new TextView(this);
			txtView.setText(columnInfo.getTitle());
			LayoutParams layoutParams = new LayoutParams(columnInfo.getWidth(), LayoutParams.WRAP_CONTENT);
			txtView.setLayoutParams(layoutParams);
			layoutFixedColumn.addView(txtView);
			
			View lineView = new View(this);
			lineView.setLayoutParams(new LayoutParams(lineSplitWidth, LayoutParams.MATCH_PARENT));
			lineView.setBackgroundColor(0xFFC3C3C3);
			layoutFixedColumn.addView(lineView);
			
			// Example: the back-bill layout has widths 50 and 150, so the total is 50+2+150+2 =
			// 204 pixels.
			fixColumnWidth += columnInfo.getWidth() + lineSplitWidth;
		}
		// The fixed header and fixed list get the same computed width so their columns line up;
		// the scrolling block is left to its layout.
		layoutFixedColumn.getLayoutParams().width = fixColumnWidth;
		lstViewFixedColumnInfo.getLayoutParams().width = fixColumnWidth;
		
		// Views are removed before rebuilding so a repeated build does not stack duplicate
		// headers.
		layoutReportColumn.removeAllViews();
		for(ReportColumnInfo columInfo : scrollReportColumnList){
			TextView txtView = new TextView(this);
			txtView.setText(columInfo.getTitle());
			LayoutParams layoutParams = new LayoutParams(columInfo.getWidth(), LayoutParams.WRAP_CONTENT);
			txtView.setLayoutParams(layoutParams);
			layoutReportColumn.addView(txtView);
			
			View lineView = new View(this);
			lineView.setLayoutParams(new LayoutParams(lineSplitWidth, LayoutParams.MATCH_PARENT));
			lineView.setBackgroundColor(0xFFC3C3C3);
			layoutReportColumn.addView(lineView);
		}
	}
	
	/**
	 * The pinned column's title and key come from the caller; the six scrolling columns are shared
	 * by the four net and area reports.
	 */
	@SuppressWarnings("deprecation")
	private void initialNetReportColumnList(String reportNetTitle, String reportNetField) {
		fixedReportColumnList = new ArrayList<ReportColumnInfo>();
		fixedReportColumnList.add(new ReportColumnInfo(reportNetTitle,reportNetField,150, false));
		scrollReportColumnList = new ArrayList<ReportColumnInfo>();
		scrollReportColumnList.add(new ReportColumnInfo("总票数","单据数", 150, false));
		scrollReportColumnList.add(new ReportColumnInfo("总件数","件数", 150, false));
		scrollReportColumnList.add(new ReportColumnInfo("总重量","重量", 150, false));
		scrollReportColumnList.add(new ReportColumnInfo("总体积","体积", 150, false));
		scrollReportColumnList.add(new ReportColumnInfo("总运费","运费", 200, false));
		scrollReportColumnList.add(new ReportColumnInfo("总代收款","代收", 200, false));
	}
	
	/**
	 * Adds a narrow sequence column before the net name; its key starts with a hash mark and does
	 * not match the data fields used in the totals rows.
	 */
	@SuppressWarnings("deprecation")
	private void initialBackBillReportColumnList(){
		fixedReportColumnList = new ArrayList<ReportColumnInfo>();
		fixedReportColumnList.add(new ReportColumnInfo("序号","#Index",50,false));
		fixedReportColumnList.add(new ReportColumnInfo("网点名称","网点名称",150, false));
		scrollReportColumnList = new ArrayList<ReportColumnInfo>();
		scrollReportColumnList.add(new ReportColumnInfo("已回","已回", 200, false));
		scrollReportColumnList.add(new ReportColumnInfo("未回","未回", 200, false));
		scrollReportColumnList.add(new ReportColumnInfo("已交","已交", 200, false));
		scrollReportColumnList.add(new ReportColumnInfo("未交","未交", 200, false));
	}
	
	/**
	 * Seven collection amount columns, all summed by countNetCollTotalData using the same keys.
	 */
	@SuppressWarnings("deprecation")
	private void initialNetCollReportColumnList() {
		fixedReportColumnList = new ArrayList<ReportColumnInfo>();
		fixedReportColumnList.add(new ReportColumnInfo("序号","#Index",50,false));
		fixedReportColumnList.add(new ReportColumnInfo("网点名称","网点名称",150, false));
		scrollReportColumnList = new ArrayList<ReportColumnInfo>();
		scrollReportColumnList.add(new ReportColumnInfo("已收","已收", 200, false));
		scrollReportColumnList.add(new ReportColumnInfo("未收","未收", 200, false));
		scrollReportColumnList.add(new ReportColumnInfo("增加","增加", 200, false));
		scrollReportColumnList.add(new ReportColumnInfo("减少","减少", 200, false));
		scrollReportColumnList.add(new ReportColumnInfo("已付","已付", 200, false));
		scrollReportColumnList.add(new ReportColumnInfo("未付","未付", 200, false));
		scrollReportColumnList.add(new ReportColumnInfo("手续费","手续费", 200, false));
	}
	
	/**
	 * Finds the views, wires the click and scroll listeners, and fills the net spinner; it has to
	 * run before any column or adapter setup.
	 */
	private void initialActivityComponent() {
		layoutFixedColumn = (LinearLayout)findViewById(R.id.layoutFixedColumn);
		layoutReportColumn = (LinearLayout)findViewById(R.id.layoutReportColumn);
		
		txtViewReportTitle = (TextView)findViewById(R.id.txtViewReportTitle);
		
		btnSearchReport = (Button)findViewById(R.id.btnSearchReport);
		btnSearchReport.setOnClickListener(this);
		imgBtnGoback = (ImageButton)findViewById(R.id.imgBtnGoBack);
		imgBtnGoback.setOnClickListener(this);
		edtBeginDate = (EditText)findViewById(R.id.edtBeginDate);
		edtEndDate = (EditText)findViewById(R.id.edtEndDate);
		prgDialogSearchHint = new ProgressDialog(ReportStyle1Activity.this);
		activityHandler = new ReportStyle1ActivityHandler(ReportStyle1Activity.this);
		
		imgViewBeginDate = (ImageView)findViewById(R.id.imgViewBeginDate);
		imgViewEndDate = (ImageView)findViewById(R.id.imgViewEndDate);
		imgViewBeginDate.setOnClickListener(this);
		// Each date icon carries its own text field as a tag.
		imgViewBeginDate.setTag(edtBeginDate);
		imgViewEndDate.setOnClickListener(this);
		imgViewEndDate.setTag(edtEndDate);
		
		lstViewFixedColumnInfo = (WellaNexListView)findViewById(R.id.lstViewFixedColumn);
		lstViewReportInfo = (WellaNexListView)findViewById(R.id.lstViewReportInfo);
		
		// Each vertical list is given the other, and the scroll listeners below realign both lists
		// whenever their first visible rows drift apart.
		lstViewFixedColumnInfo.setAnotherView(lstViewReportInfo);
		lstViewReportInfo.setAnotherView(lstViewFixedColumnInfo);
		setListViewOnTouchAndScrollListener(lstViewFixedColumnInfo, lstViewReportInfo);
		
		// The title strip's horizontal scrollbar is hidden, and the title and item scroll views
		// are each given the other.
		scrollViewTitle = (WellaNexHorizontalScrollView)findViewById(R.id.horizontalScrollViewTitle);
		scrollViewTitle.setHorizontalScrollBarEnabled(false);
		scrollViewItem = (WellaNexHorizontalScrollView)findViewById(R.id.horizontalScrollViewItem);
		scrollViewItem.setAnotherView(scrollViewTitle, null);
		scrollViewTitle.setAnotherView(scrollViewItem, null);
		
		spinnerNetInfo = (Spinner)findViewById(R.id.spinnerNetInfo);
		// Reads nets stored for the currently logged-in server.
		netInfoList = new NetInfoDao(this).selectNetInfoList(AppStaticInfo.getLoginedServerGuid());
		// Synthetic first entry with an empty id; picking it sends an empty net id, the same value
		// used when nothing is selected.
		NetInfo netInfo = new NetInfo();
		netInfo.setNetDeptID("");
		netInfo.setNetDeptName("全部网点");
		netInfoList.add(0, netInfo);
		netInfoAdapter = new ArrayAdapter<NetInfo>(this, android.R.layout.simple_spinner_item, netInfoList);
		netInfoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerNetInfo.setAdapter(netInfoAdapter);
		// Records the chosen net for the next search; the visibility calls only make sure the
		// spinner stays shown.
		spinnerNetInfo.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectedNetInfo = netInfoAdapter.getItem(position);
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}});
	}

	/**
	 * Returns true without adding items, so no options menu content comes from this method.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Routes clicks by view id; the date icons pass false for the begin field and true for the end
	 * field.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imgBtnGoBack:
			operateGoBackCommand();
			break;
		case R.id.btnSearchReport:
			operateSearchReportCommand();
			break;
		case R.id.imgViewBeginDate:
			operateSelectDate(false);
			break;
		case R.id.imgViewEndDate:
			operateSelectDate(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a date picker preset to today and writes the choice into the begin or end field as
	 * year-month-day text.
	 */
	private void operateSelectDate(final boolean isEndDate) {
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				EditText edtDateCtrl = edtBeginDate;
				if (isEndDate) edtDateCtrl = edtEndDate; 
				// DatePicker months start at zero, hence month+1; for month index 2 and day 5 the
				// text becomes Y-03-05, which is the yyyy-MM-dd shape the search parses.
				edtDateCtrl.setText(new StringBuilder(String.valueOf(year)).append("-").append(String.format("%02d",month+1)).append("-").append(String.format("%02d",dayOfMonth)));
			}
		};
		
		// Reads today's date in the default locale to preset the dialog.
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		DatePickerDialog dialog = new DatePickerDialog(this, dateListener, 
				           calendar.get(Calendar.YEAR),
				           calendar.get(Calendar.MONTH),
				           calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * Checks the date fields, then runs the report service call on a background thread while a
	 * progress dialog is shown.
	 */
	private void operateSearchReportCommand() {
		final String loginUrl = AppStaticInfo.getLoginedServerURL();
		final String userLoginName = AppStaticInfo.getUserLoginName();
		final String password = AppStaticInfo.getUserPassword();
		final String reportUrl = FennoVanAppUtil.buildReportServiceUrl(
	            AppStaticInfo.getLoginedServerInfo().getServerURL(), 
				AppStaticInfo.getLoginedServerInfo().getServerPort());
		// Empty string stands for all nets, whether nothing was picked or the all-nets entry was
		// chosen.
		final String reportNetId = (selectedNetInfo==null?"":selectedNetInfo.getNetDeptID());
		final String bDate = edtBeginDate.getText().toString();
		final String eDate = edtEndDate.getText().toString();
		
		// An empty field keeps the current time, so a blank begin or end date passes validation
		// without error.
		Date beginDate = new Date(), endDate = new Date();
		
		// Text that does not parse as yyyy-MM-dd shows a warning and stops the search before any
		// network call.
		if (!WellaNexStringUtils.isNullOrEmpty(bDate)) {
			beginDate = WellaNexStringUtils.tryParseDate(bDate, "yyyy-MM-dd", null);
			if (beginDate == null) {
				WellaNexDialog.showWarningDialog(ReportStyle1Activity.this, "请正确输入开始时间！");
				return;
			}
		}
		
		if (!WellaNexStringUtils.isNullOrEmpty(eDate)) {
			endDate = WellaNexStringUtils.tryParseDate(eDate, "yyyy-MM-dd", null);
			if (endDate == null) {
				WellaNexDialog.showWarningDialog(ReportStyle1Activity.this, "请正确输入结束时间！");
				return;
			}
		}
		
		// Example: begin 2 days after end makes beginDate later than endDate, so the warning
		// appears and no request is sent.
		if (beginDate.getTime() > endDate.getTime()) {
			WellaNexDialog.showWarningDialog(ReportStyle1Activity.this, "开始时间不可大于结束时间！");
		} else {		
		
			prgDialogSearchHint.setTitle("查询");
			prgDialogSearchHint.setMessage("正在查询数据，请稍等......");
			prgDialogSearchHint.show();
			// The network call runs off the main thread; the raw field text, not the parsed dates,
			// is sent to the service.
			new Thread(new Runnable(){
				@Override
				public void run() {
					CallReportServiceResult searchReportResult = CallHHBHttpHelper.callReportService(
							loginUrl,
							reportUrl,
							reportMethodName, 
							reportNetId, 
							bDate, 
							eDate, 
							userLoginName, 
							password);
					// The result goes back through the handler because adapters and dialogs must
					// be touched on the main thread.
					Message msg = new Message();
					msg.what = SEARCH_REPORT_INFO_MESSAGE_CODE;
					msg.obj = searchReportResult;
					activityHandler.sendMessage(msg);
				}
				
			}).start();
		}
	}
	
	/**
	 * Runs on the main thread via the handler; loads returned rows into both adapters and appends
	 * a totals row for three report kinds.
	 */
	private void showSearchReport(CallReportServiceResult searchReportResult) {
		// Any value other than OK shows that value as an error, but rows that came back are still
		// loaded below.
		if (!"OK".equals(searchReportResult.getCallResult())) {
			WellaNexDialog.showErrorDialog(ReportStyle1Activity.this, searchReportResult.getCallResult());
		} 
		// Null report data means no table can be shown, so the existing rows stay and a generic
		// error is shown.
		if (searchReportResult.getReportData() != null) {
			
			// Both lists are cleared together and filled in the same order so row positions stay
			// matched across the two lists.
			loadFixedColumnAdapter.getReportInfoList().clear();
			loadReportInfoAdapter.getReportInfoList().clear();
			
			for (Map<String, String> info : searchReportResult.getReportData()) {
				loadFixedColumnAdapter.getReportInfoList().add(info);
				loadReportInfoAdapter.getReportInfoList().add(info);
			}
			// Only netcoll, arrnet and backbill get a totals row; other report kinds show just the
			// returned rows.
			if(WellaNexStringUtils.equals("netcoll", reportMethodName)){
				countNetCollTotalData(searchReportResult);
			}else if(WellaNexStringUtils.equals("arrnet", reportMethodName)){
				countArrNetTotalData(searchReportResult);
			}else if(WellaNexStringUtils.equals("backbill", reportMethodName)){
				countBackBillTotalData(searchReportResult);
			}
			
			// Both adapters must be refreshed, otherwise the two lists would show different row
			// counts.
			loadFixedColumnAdapter.notifyDataSetChanged();
			loadReportInfoAdapter.notifyDataSetChanged();
		} else {
			WellaNexDialog.showErrorDialog(ReportStyle1Activity.this, "查询报表数据发生异常，请稍后再试！");
		}
	}
	
	/**
	 * Sums four back-bill columns over all rows and appends a totals row to both lists with 合计 in
	 * the net name field.
	 */
	private void countBackBillTotalData(CallReportServiceResult searchReportResult){
		Map<String, String> totalInfo = new HashMap<String, String>();
		totalInfo.put("网点名称", "合计");
		
		// Missing or unparseable values count as 0 through the fallback, so one bad cell does not
		// stop the sum.
		double total_YiHui=0D,total_WeiHui=0D,total_YiJiao=0D,total_WeiJiao=0D; 
		for(int i=0;i<searchReportResult.getReportData().size();i++){
			total_YiHui += WellaNexStringUtils.tryParseDouble(searchReportResult.getReportData().get(i).get("已回"),0D);
			total_WeiHui += WellaNexStringUtils.tryParseDouble(searchReportResult.getReportData().get(i).get("未回"),0D);
			total_YiJiao += WellaNexStringUtils.tryParseDouble(searchReportResult.getReportData().get(i).get("已交"),0D);
			total_WeiJiao += WellaNexStringUtils.tryParseDouble(searchReportResult.getReportData().get(i).get("未交"),0D);
		}
		// Totals are written using Java's double formatting, so rows 2 and 3 give 5.0.
		totalInfo.put("已回", String.valueOf(total_YiHui));
		totalInfo.put("未回", String.valueOf(total_WeiHui));
		totalInfo.put("已交", String.valueOf(total_YiJiao));
		totalInfo.put("未交", String.valueOf(total_WeiJiao));
		loadFixedColumnAdapter.getReportInfoList().add(totalInfo);
		loadReportInfoAdapter.getReportInfoList().add(totalInfo);
	}
	
	/**
	 * Same pattern as the back-bill totals, over the seven collection columns.
	 */
	private void countNetCollTotalData(CallReportServiceResult searchReportResult){
		Map<String, String> totalInfo = new HashMap<String, String>();
		totalInfo.put("网点名称", "合计");
		
		double total_yishou = 0D, total_weishou = 0D, total_zengjia = 0D, total_jianshao = 0D, total_yifu = 0D, total_weifu = 0D,total_shouxufei = 0D;
		for(int i=0;i<searchReportResult.getReportData().size();i++){
			total_yishou += WellaNexStringUtils.tryParseDouble(searchReportResult.getReportData().get(i).get("已收"),0D);
			total_weishou += WellaNexStringUtils.tryParseDouble(searchReportResult.getReportData().get(i).get("未收"),0D);
			total_zengjia += WellaNexStringUtils.tryParseDouble(searchReportResult.getReportData().get(i).get("增加"),0D);
			total_jianshao += WellaNexStringUtils.tryParseDouble(searchReportResult.getReportData().get(i).get("减少"),0D);
			total_yifu += WellaNexStringUtils.tryParseDouble(searchReportResult.getReportData().get(i).get("已付"),0D);
			total_weifu += WellaNexStringUtils.tryParseDouble(searchReportResult.getReportData().get(i).get("未付"),0D);
			total_shouxufei += WellaNexStringUtils.tryParseDouble(searchReportResult.getReportData().get(i).get("手续费"),0D);
		}
		totalInfo.put("已收", String.valueOf(total_yishou));
		totalInfo.put("未收", String.valueOf(total_weishou));
		totalInfo.put("增加", String.valueOf(total_zengjia));
		totalInfo.put("减少", String.valueOf(total_jianshao));
		totalInfo.put("已付", String.valueOf(total_yifu));
		totalInfo.put("未付", String.valueOf(total_weifu));
		totalInfo.put("手续费", String.valueOf(total_shouxufei));
		loadFixedColumnAdapter.getReportInfoList().add(totalInfo);
		loadReportInfoAdapter.getReportInfoList().add(totalInfo);
	}
	
	/**
	 * Totals for the arrival report; freight and collection columns are not summed, so those cells
	 * get no value in the totals row.
	 */
	private void countArrNetTotalData(CallReportServiceResult searchReportResult){
		Map<String,String> totalInfo = new HashMap<String,String>();
		totalInfo.put("网点名称","合计");
		
		// Counts are kept as int while weight and volume stay double.
		int total_DanJuShu=0,total_JianShu=0;
		double total_ZhongLiang=0D,total_TiJi=0D;
		for(int i=0;i<searchReportResult.getReportData().size();i++){
			// Compound assignment narrows the double sum back to int, so values 3 and 4 give 7
			// with no decimal part.
			total_DanJuShu += WellaNexStringUtils.tryParseDouble(searchReportResult.getReportData().get(i).get("单据数"),0D);
			total_JianShu += WellaNexStringUtils.tryParseDouble(searchReportResult.getReportData().get(i).get("件数"),0D);
			total_ZhongLiang += WellaNexStringUtils.tryParseDouble(searchReportResult.getReportData().get(i).get("重量"),0D);
			total_TiJi += WellaNexStringUtils.tryParseDouble(searchReportResult.getReportData().get(i).get("体积"),0D);
		}
		totalInfo.put("单据数",String.valueOf(total_DanJuShu));
		totalInfo.put("件数", String.valueOf(total_JianShu));
		totalInfo.put("重量", String.valueOf(total_ZhongLiang));
		totalInfo.put("体积", String.valueOf(total_TiJi));
		loadFixedColumnAdapter.getReportInfoList().add(totalInfo);
		loadReportInfoAdapter.getReportInfoList().add(totalInfo);
	}
	
	private void operateGoBackCommand() {
		finish();
	}
	
	/**
	 * Installs mirrored scroll listeners so that scrolling either list moves the other to the same
	 * first row and pixel offset.
	 */
	public void setListViewOnTouchAndScrollListener(
			final ListView firstListView,
			final ListView secondListView) {
		secondListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When a fling ends or a touch scroll starts, any difference in first-child top is
				// corrected exactly, with no tolerance.
				if (scrollState == SCROLL_STATE_IDLE
						|| scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					View subView = view.getChildAt(0);
					View firstView = firstListView.getChildAt(0);
					if (subView != null && firstListView != null&& firstView != null) {
						int top = subView.getTop();
						int top1 = firstListView.getChildAt(0).getTop();
						int position = view.getFirstVisiblePosition();

						// Both lists are set to the scrolled list's first visible position and
						// offset so they end up identical.
						if (top != top1) {
							firstListView.setSelectionFromTop(position, top);
							secondListView.setSelectionFromTop(position, top);
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				View subView = view.getChildAt(0);
				if (subView != null && firstListView != null) {
					int top = subView.getTop();
					View firstView = firstListView.getChildAt(0);
					if(firstView != null){
						int top1 = firstListView.getChildAt(0).getTop();
						// During scrolling only a drift of 7 or more pixels triggers a
						// realignment; for tops of -12 and -10 nothing happens, for -20 and -10
						// both lists jump.
						if (top1 - 7 < top && top < top1 + 7) {
							// rows are already aligned within tolerance
						} else {
							firstListView.setSelectionFromTop(firstVisibleItem, top);
							secondListView.setSelectionFromTop(firstVisibleItem, top);
						}
					}
				}
			}
		});
		// Mirror of the listener above with the roles swapped; this one compares against the
		// second list's first child.
		firstListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE
						|| scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					View subView = view.getChildAt(0);
					View firstView = secondListView.getChildAt(0);
					if (subView != null && secondListView != null&& firstView != null) {

						int top = subView.getTop();
						int top1 = secondListView.getChildAt(0).getTop();
						int position = view.getFirstVisiblePosition();

						if (top != top1) {
							firstListView.setSelectionFromTop(position, top);
							secondListView.setSelectionFromTop(position, top);
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				View subView = view.getChildAt(0);
				if (subView != null && secondListView != null&& firstListView != null) {
					int top = subView.getTop();
					View firstView = firstListView.getChildAt(0);
					if(firstView != null){
						// The second list may have no child views yet, for example before data
						// arrives, so its child is checked before reading its top.
						View lstView2Child = secondListView.getChildAt(0);
						if(lstView2Child != null){
							int top1 = secondListView.getChildAt(0).getTop();
							if (top1 - 7 < top && top < top1 + 7) {
								// rows are already aligned within tolerance
							} else {
								firstListView.setSelectionFromTop(firstVisibleItem, top);
								secondListView.setSelectionFromTop(firstVisibleItem, top);
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Static nested class with a weak reference, so a pending message does not keep a closed
	 * activity from being collected.
	 */
	private static class ReportStyle1ActivityHandler extends Handler {
		private WeakReference<ReportStyle1Activity> reportActivity;
		
		public ReportStyle1ActivityHandler(ReportStyle1Activity activity) {
			reportActivity = new WeakReference<ReportStyle1Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity is gone the message is dropped, including the dialog cancel.
			ReportStyle1Activity activity = reportActivity.get();
			if (activity != null) {
				if (msg.what == SEARCH_REPORT_INFO_MESSAGE_CODE) {
					// Any other object type skips display, but the progress dialog below is still
					// dismissed.
					if (msg.obj instanceof CallReportServiceResult) {
						CallReportServiceResult searchReportResult = (CallReportServiceResult)msg.obj;
						activity.showSearchReport(searchReportResult);
					} 
					// Closed after the result is shown, whether the call succeeded or not.
					activity.prgDialogSearchHint.cancel();
				}
			}
		}
		
	}
}
