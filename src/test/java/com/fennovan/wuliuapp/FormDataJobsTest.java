/*
 * Drives the waybill entry form. Each test opens it from grid position 0 after readyForBills,
 * fills or changes fields, and checks either the fields or the saved bills. Pickers are separate
 * activities started by the form: the test taps an item in the picker, returnResult hands the
 * result back, and the form's fields are read afterwards. bills() reads up to 100 bills of the
 * logged-in server straight from the database, newest first, so a save can be checked apart from
 * what the form shows.
 */
package com.fennovan.wuliuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.fennovan.wuliuapp.dao.BillInfoDao;
import com.fennovan.wuliuapp.dao.InitialBillInfoDao;
import com.fennovan.wuliuapp.dao.InitialBillInfoSetting;
import com.fennovan.wuliuapp.data.BillInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Waybill entry (录单): numbering, pickers, pay modes, save, browse and edit. */
public class FormDataJobsTest extends AppTestCase {

    private FormDataActivity openForm(MainActivity main) {
        clickGrid(main, 0);
        return startNext(main, FormDataActivity.class);
    }

    private List<BillInfo> bills() {
        // Reads page 1 with a page size of 100, which is far more than any test saves.
        return new BillInfoDao(org.robolectric.RuntimeEnvironment.getApplication())
                .selectBillInfo(AppStaticInfo.getLoginedServerGuid(), "", -1, 1, 100);
    }

    @Test
    public void aNewBillOpensWithItsNumberAndTheInitialDefaults() throws Exception {
        FormDataActivity form = openForm(readyForBills());
        // The prefix "GZ" and the first number "000001" come from the setup that readyForBills
        // leaves behind.
        assertEquals("GZ", text(form, R.id.edtBillSystemNo));
        assertEquals("000001", text(form, R.id.edtBillNo));
        assertEquals("现付", ((Spinner) form.findViewById(R.id.spinnerPayMode)).getSelectedItem().toString());
        assertEquals("自提", ((Spinner) form.findViewById(R.id.spinnerGetGoodsMode)).getSelectedItem().toString());
    }

    @Test
    public void pickersFillTheirFields() throws Exception {
        FormDataActivity form = openForm(readyForBills());

        click(form, R.id.btnSelectArea);
        SelectAreaActivity area = startNext(form, SelectAreaActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        GridView areas = area.findViewById(R.id.GridView1);
        // Picking the first area fills the place and also the receiving net id.
        areas.performItemClick(areas.getChildAt(0), 0, 0);
        returnResult(form, area);
        assertFalse(text(form, R.id.edtPlace).isEmpty());
        assertFalse("the area's TranID names the receiving net", text(form, R.id.edtReceiveNetDeptID).isEmpty());

        click(form, R.id.btnSelectNetDept);
        SelectNetInfoActivity net = startNext(form, SelectNetInfoActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        GridView nets = net.findViewById(R.id.GridView1);
        // The second net is "深圳网点" with id 2.
        nets.performItemClick(nets.getChildAt(1), 1, 1);
        returnResult(form, net);
        assertEquals("深圳网点", text(form, R.id.edtReceiveNetDeptName));
        assertEquals("2", text(form, R.id.edtReceiveNetDeptID));

        click(form, R.id.btnSelectSendCompany);
        SelectCustomerActivity senders = startNext(form, SelectCustomerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Senders and receivers use the same picker activity, and their first rows must differ.
        shadowOf((ListView) senders.findViewById(R.id.lstViewUserInfo)).performItemClick(0);
        returnResult(form, senders);
        String sender = text(form, R.id.edtSendCompany);

        click(form, R.id.btnSelectReceiveCompany);
        SelectCustomerActivity receivers = startNext(form, SelectCustomerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) receivers.findViewById(R.id.lstViewUserInfo)).performItemClick(0);
        returnResult(form, receivers);
        assertFalse(text(form, R.id.edtReceiveCompany).isEmpty());
        assertFalse(text(form, R.id.edtReceivePhone).isEmpty());
        assertFalse("senders and receivers are different lists", sender.equals(text(form, R.id.edtReceiveCompany)));

        click(form, R.id.btnSelectGoodsInfo);
        SelectGoodsInfoActivity goods = startNext(form, SelectGoodsInfoActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView goodsList = goods.findViewById(R.id.lstViewGoodsInfo);
        // The item text is read before the tap so the filled goods name can be checked to be part
        // of it.
        String first = goodsList.getAdapter().getItem(0).toString();
        shadowOf(goodsList).performItemClick(0);
        returnResult(form, goods);
        assertTrue(first.contains(text(form, R.id.edtGoodsName)));
    }

    @Test
    public void payModeLocksAndClearsAmountsAndTheTotalFollows() throws Exception {
        FormDataActivity form = openForm(readyForBills());
        type(form.getWindow().getDecorView(), R.id.edtCurrentPay, "30");
        // The total follows current pay and is shown as a double, so 30 becomes "30.0".
        assertEquals("30.0", text(form, R.id.edtPayMoney));

        // "到付" locks current pay and resets it to "0", then opens receive pay, and the total
        // follows receive pay at 25.5.
        select(form.findViewById(R.id.spinnerPayMode), "到付");
        assertFalse(form.findViewById(R.id.edtCurrentPay).isEnabled());
        assertTrue(form.findViewById(R.id.edtReceivePay).isEnabled());
        assertEquals("0", text(form, R.id.edtCurrentPay));
        type(form.getWindow().getDecorView(), R.id.edtReceivePay, "25.5");
        assertEquals("25.5", text(form, R.id.edtPayMoney));

        // "月结" sets the return-bill count to 1, locks receive pay, opens back pay and drops the
        // total to "0.0".
        select(form.findViewById(R.id.spinnerPayMode), "月结");
        assertEquals("1", text(form, R.id.edtBackBillNumber));
        assertFalse(form.findViewById(R.id.edtReceivePay).isEnabled());
        assertTrue(form.findViewById(R.id.edtBackPay).isEnabled());
        assertEquals("0.0", text(form, R.id.edtPayMoney));
    }

    @Test
    public void saveWritesTheBillAndMovesToTheNextNumberButNotWithoutANumber() throws Exception {
        FormDataActivity form = openForm(readyForBills());
        fillBill(form, "深圳华强", "3");
        // An empty number must block the save with a prompt and leave nothing written.
        type(form.getWindow().getDecorView(), R.id.edtBillNo, "");
        click(form, R.id.btnOK);
        assertEquals("请输入托运单号！", dialogMessage());
        assertTrue(bills().isEmpty());

        type(form.getWindow().getDecorView(), R.id.edtBillNo, "000001");
        click(form, R.id.btnOK);
        assertEquals("添加单据成功！", shadowOf(latestDialog()).getMessage().toString());
        List<BillInfo> saved = bills();
        assertEquals(1, saved.size());
        // The stored full number is the prefix "GZ" followed by the six-digit number.
        assertEquals("GZ000001", saved.get(0).getFullBillNo());
        assertEquals("深圳华强", saved.get(0).getReceiveCompany());
        assertEquals(3, saved.get(0).getGoodsNumber());
        // A successful save moves the form to the next number, 000001 to 000002, and clears the
        // receiver for the next bill.
        assertEquals("000002", text(form, R.id.edtBillNo));
        assertEquals("", text(form, R.id.edtReceiveCompany));
    }

    @Test
    public void theNextNewBillKeepsTheLastNetAndStillRefusesATakenNumber() throws Exception {
        MainActivity main = readyForBills();
        InitialBillInfoDao settings = new InitialBillInfoDao(main);
        InitialBillInfoSetting setting = settings.readInitialBillInfoSetting(AppStaticInfo.getLoginedServerGuid());
        // UseLastReceiveNet keeps the receiving net name and id after a save.
        setting.setUseLastReceiveNet(true);
        settings.saveInitialBillInfoSetting(setting);
        FormDataActivity form = openForm(main);
        View root = form.getWindow().getDecorView();
        fillBill(form, "收货一", "1");
        type(root, R.id.edtReceiveNetDeptName, "深圳网点");
        ((CheckBox) form.findViewById(R.id.chkbxHandInput)).setChecked(true);
        type(root, R.id.edtBillNo, "HB01");
        click(form, R.id.btnOK);
        assertEquals("深圳网点", text(form, R.id.edtReceiveNetDeptName));
        assertEquals("2", text(form, R.id.edtReceiveNetDeptID));

        // Going back one bill and then forward again returns to a new blank bill.
        click(form, R.id.btnPreBill);
        click(form, R.id.btnNextBill);
        fillBill(form, "收货二", "1");
        ((CheckBox) form.findViewById(R.id.chkbxHandInput)).setChecked(true);
        type(root, R.id.edtBillNo, "HB01");
        // Remembers the current dialog so the wait can find the refusal. The same hand-typed
        // number must be refused, leaving one bill.
        AlertDialog before = latestDialog();
        click(form, R.id.btnOK);
        assertEquals("当前托运单号已经存在，请重新输入！", awaitDialogMessage(before));
        assertEquals(1, bills().size());
    }

    @Test
    public void browsesSavedBillsAndEditsOneFromTheListInPlace() throws Exception {
        FormDataActivity form = openForm(readyForBills());
        fillBill(form, "收货一", "1");
        click(form, R.id.btnOK);
        fillBill(form, "收货二", "2");
        click(form, R.id.btnOK);

        // Previous walks the saved bills newest first. Going past the oldest reports the end of
        // the list.
        click(form, R.id.btnPreBill);
        assertEquals("收货二", text(form, R.id.edtReceiveCompany));
        click(form, R.id.btnPreBill);
        assertEquals("收货一", text(form, R.id.edtReceiveCompany));
        click(form, R.id.btnPreBill);
        assertEquals("已到数据列表末尾！", dialogMessage());
        type(form.getWindow().getDecorView(), R.id.edtReceiveCompany, "改了没存");
        // Refresh reloads the shown bill from the database and drops the unsaved edit.
        click(form, R.id.btnRefresh);
        assertEquals("收货一", text(form, R.id.edtReceiveCompany));
        click(form, R.id.btnNextBill);
        assertEquals("收货二", text(form, R.id.edtReceiveCompany));
        // Next past the newest bill opens a new bill with the following number, 000003.
        click(form, R.id.btnNextBill);
        assertEquals("000003", text(form, R.id.edtBillNo));

        // bills() is newest first, so its last item is the first bill saved.
        BillInfo first = bills().get(bills().size() - 1);
        // Edit mode 2 with the bill's guid loads that bill into a fresh form. Saving then updates
        // it in place, and the count stays at 2.
        Intent edit = new Intent(form, FormDataActivity.class).putExtra("OperateBillType", 2).putExtra("BillGuid", first.getGuid());
        FormDataActivity editor = Robolectric.buildActivity(FormDataActivity.class, edit).setup().get();
        assertEquals("收货一", text(editor, R.id.edtReceiveCompany));
        type(editor.getWindow().getDecorView(), R.id.edtReceiveCompany, "收货一改");
        click(editor, R.id.btnOK);
        assertEquals("修改单据成功！", shadowOf(latestDialog()).getMessage().toString());
        assertEquals(2, bills().size());
        assertEquals("收货一改", new BillInfoDao(editor).selectBillInfo(first.getGuid()).getReceiveCompany());
    }
}
