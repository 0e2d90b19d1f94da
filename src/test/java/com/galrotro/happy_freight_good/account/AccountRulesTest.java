/*
 * Checks the account screens' input rules and the validators behind them. For the screens, checks
 * types one row of values into the fields, taps the button and expects the row's last cell as the
 * toast. No new dialog after the tap is the proof that no request went out. In each table, later
 * rows keep valid what earlier rows broke and break the next rule. The remaining tests call
 * Helper's validators directly, call UpLoadPicture's private CompressionIMG by reflection, and
 * follow a refused login through its progress dialog.
 */
package com.galrotro.happy_freight_good.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;

import com.galrotro.happy_freight_good.AppTest;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_my.FindPassWordActivity;
import com.galrotro.happy_freight_good.activity_my.LoginActivity;
import com.galrotro.happy_freight_good.activity_my.MyInfoActivity;
import com.galrotro.happy_freight_good.activity_my.PerfectInformationActivity;
import com.galrotro.happy_freight_good.activity_my.RegisteredActivity;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.UpLoadPicture;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account area's rules: each screen's input checks, Helper's validators and the protocol's failure path. */
public class AccountRulesTest extends AppTest {
    /**
     * The login rows follow the checks in order: empty phone, a 10-digit phone, empty password, a
     * 5-character password, then a '#' in a 6-character one.
     */
    @Test
    public void loginInputChecks() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        checks(login, R.id.btn_login, new int[]{R.id.et_phoneNum, R.id.et_password}, new String[][]{
                {"", "123456", "请输入手机号码"},
                {"1380013800", "123456", "请输入有效的手机号码"},
                {PHONE, "", "请输入密码"},
                {PHONE, "12345", "密码为6-20位字母与数字组合"},
                {PHONE, "abc12#", "密码不能含有特殊字符"}});
    }

    @Test
    public void registerInputChecks() {
        RegisteredActivity reg = start(RegisteredActivity.class, new Intent());
        // Getting a code checks only the phone: empty, then one with a leading 2 and a trailing
        // letter.
        checks(reg, R.id.btn_getVCode, new int[]{R.id.et_phoneNum}, new String[][]{
                {"", "请输入手机号码"}, {"2380013800a", "请输入有效的手机号码"}});
        int[] fields = {R.id.et_phoneNum, R.id.et_vcode, R.id.et_password, R.id.et_sure_password};
        // The last row has every field valid, so its refusal can only come from the agreement box,
        // which the assertion below shows was never ticked.
        checks(reg, R.id.btn_register, fields, new String[][]{
                {"", "123456", "abc123", "abc123", "请输入手机号码"},
                {"1380013800", "123456", "abc123", "abc123", "请输入有效的手机号码"},
                {"13700000999", "", "abc123", "abc123", "请输入验证码"},
                {"13700000999", "123456", "", "abc123", "请输入密码"},
                {"13700000999", "123456", "abc12", "abc12", "密码为6-20位字母与数字组合"},
                {"13700000999", "123456", "abc_123", "abc_123", "密码不能含有特殊字符"},
                {"13700000999", "123456", "abc123", "", "请输入确认密码"},
                {"13700000999", "123456", "abc123", "abc124", "两次输入的密码不一致"},
                {"13700000999", "123456", "abc123", "abc123", "请选择《软件许可及服务协议》"}});
        assertFalse(((CheckBox) reg.findViewById(R.id.cb_box)).isChecked());

        // completing information after registering
        PerfectInformationActivity info = start(PerfectInformationActivity.class,
                new Intent().putExtra("user_phone", "13700000999"));
        // With all three fields valid and no picture uploaded, the last row reaches the picture
        // check.
        checks(info, R.id.btn_commit, new int[]{R.id.et_name, R.id.et_RCode, R.id.et_id}, new String[][]{
                {"", "", "11010519491231002X", "请输入昵称/公司名"},
                {"鸿运物流", "13700000999", "11010519491231002X", "不能推荐自己"},
                {"鸿运物流", "", "", "请输入身份证号"},
                {"鸿运物流", "", "110105194912310021", "身份证号错误"},
                {"鸿运物流", PHONE, "11010519491231002X", "请上传身份证或营业执照"}});
    }

    @Test
    public void findPasswordInputChecks() {
        FindPassWordActivity find = start(FindPassWordActivity.class, new Intent());
        // The code button refuses a 12-digit phone as well as an empty one.
        checks(find, R.id.btn_getVCode, new int[]{R.id.et_phoneNum}, new String[][]{
                {"", "请输入手机号码"}, {"138001380001", "请输入有效的手机号码"}});
        checks(find, R.id.btn_commit, new int[]{R.id.et_phoneNum, R.id.et_vcode, R.id.et_password}, new String[][]{
                {"", "123456", "abc123", "请输入手机号码"},
                {"1380013800", "123456", "abc123", "请输入有效的手机号码"},
                {PHONE, "", "abc123", "请输入验证码"},
                {PHONE, "123456", "", "请输入密码"},
                {PHONE, "123456", "abc12", "密码为6-20位字母与数字组合"},
                {PHONE, "123456", "abc 123", "密码不能含有特殊字符"}});
    }

    @Test
    public void myInfoInputChecks() {
        loginToMain();
        MyInfoActivity info = start(MyInfoActivity.class, new Intent());
        waitFor("the profile", () -> PHONE.equals(text(info, R.id.et_phoneNum)));
        // The loaded ID number is reused in the rows that are not about the ID, so only the field
        // under test fails. The last row changes just the final digit.
        String id = text(info, R.id.et_id);
        checks(info, R.id.tv_custom, new int[]{R.id.et_phoneNum, R.id.et_name, R.id.et_company, R.id.et_id}, new String[][]{
                {"", "王明", "顺达", id, "手机号不能为空"},
                {"1380013800", "王明", "顺达", id, "请输入有效的手机号码"},
                {PHONE, "", "顺达", id, "姓名不能为空"},
                {PHONE, "王明", "", id, "公司名称不能为空"},
                {PHONE, "王明", "顺达&商贸", id, "公司名称不能含有非法字符"},
                {PHONE, "王明", "顺达", "", "请输入身份证号码"},
                {PHONE, "王明", "顺达", "110105199003071230", "请输入有效的身份证号码"}});
    }

    /** One value for each branch of each validator. */
    @Test
    public void helperValidators() {
        assertTrue(Helper.isMobileNO("13800138000"));
        for (String bad : new String[]{null, "12800138000"}) {
            assertFalse(bad, Helper.isMobileNO(bad));
        }
        for (String good : new String[]{"13800138000", "010-12345678"}) {
            assertTrue(good, Helper.isPhoneNumber(good));
        }
        for (String bad : new String[]{null, "010-1234"}) {
            assertFalse(bad, Helper.isPhoneNumber(bad));
        }
        assertTrue(Helper.isLetterOrNO("abcXYZ123"));
        for (String bad : new String[]{null, "abc_123"}) {
            assertFalse(bad, Helper.isLetterOrNO(bad));
        }
        assertTrue(Helper.isLegalCharacter("顺达商贸有限公司"));
        for (String bad : new String[]{null, "a@b"}) {
            assertFalse(bad, Helper.isLegalCharacter(bad));
        }
        // An 18-character number with a lowercase check letter and a 15-digit number both pass.
        // The bad values cover null, a letter inside a 15-character number, a 16-character length,
        // an unaccepted final letter and a wrong final digit.
        for (String good : new String[]{"11010519491231002x", "110105490101001"}) {
            assertTrue(good, Helper.personIdValidation(good));
        }
        for (String bad : new String[]{null, "11010549010100A", "1101051949123100", "11010519491231002Y", "110105194912310021"}) {
            assertFalse(bad, Helper.personIdValidation(bad));
        }
    }

    /** A large picture is brought down from full quality on every upload, so the same one compresses the same twice. */
    @Test
    public void pictureCompressionStartsAfreshEachUpload() {
        // Random(1) noise makes the picture the same on every run and hard to compress, so the
        // compression has real work to do and the sizes can be compared.
        int[] noise = new java.util.Random(1).ints(600 * 600).map(c -> c | 0xff000000).toArray();
        Bitmap picture = Bitmap.createBitmap(noise, 600, 600, Bitmap.Config.ARGB_8888);
        UpLoadPicture up = new UpLoadPicture(RuntimeEnvironment.getApplication());
        ClassParameter<Bitmap> arg = ClassParameter.from(Bitmap.class, picture);
        ByteArrayOutputStream first = ReflectionHelpers.callInstanceMethod(up, "CompressionIMG", arg);
        ByteArrayOutputStream second = ReflectionHelpers.callInstanceMethod(up, "CompressionIMG", arg);
        // Equal sizes mean the second call did not start from a quality left lower by the first.
        assertEquals(first.size(), second.size());
    }

    @Test
    public void protocolFailurePath() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.et_phoneNum, PHONE);
        type(login, R.id.et_password, "wrong1");
        tap(login, R.id.btn_login);
        // Unlike the input checks, a well-formed login does send a request, shown by the
        // ProgressDialog. After the refusal the screen stays open and nothing is started.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof android.app.ProgressDialog);
        waitFor("the refusal", () -> !progress.isShowing());
        assertEquals("密码错误", lastToast()); // rsp_msg of rsp_code "0"
        assertFalse(login.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** For each row: types the values into the fields, taps, and expects the row's last cell as the toast and no request. */
    private static void checks(Activity a, int button, int[] fields, String[][] rows) {
        for (String[] row : rows) {
            for (int i = 0; i < fields.length; i++) {
                type(a, fields[i], row[i]);
            }
            // The latest dialog before the tap is compared by identity after it, since a sent
            // request would show a new ProgressDialog.
            Dialog before = ShadowDialog.getLatestDialog();
            tap(a, button);
            // The row joined with "|" is the failure message, so a failing row can be told apart
            // from the others.
            assertEquals(String.join("|", row), row[fields.length], lastToast());
            assertSame("a request was sent", before, ShadowDialog.getLatestDialog());
        }
    }
}
