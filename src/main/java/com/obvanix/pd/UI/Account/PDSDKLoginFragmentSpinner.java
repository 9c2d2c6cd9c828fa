/*
 * Login screen that fills the account field from a drop-down of up to five accounts most recently
 * used on this device. All other behaviour comes from the password login screen it extends.
 */
package com.obvanix.pd.UI.Account;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.utils.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉登录：从本机登录过的账号中选择，输入密码登录
 */
public class PDSDKLoginFragmentSpinner extends PDSDKLoginFragment {
    private Spinner spinner;

    @Override
    protected String getLayoutName() {
        return "pd_sdk_dialog_user_login_spinner";
    }

    @Override
    protected void initView(View view) {
        // super runs first, so edtAccount and the password views exist before the spinner is
        // bound.
        super.initView(view);
        spinner = (Spinner) view.findViewById(ResourcesUtil.getId("pd_sdk_spinner_contents"));
    }

    @Override
    protected void initData() {
        // super sets mBundle and pre-fills login_name; the spinner's selection may overwrite it
        // afterwards.
        super.initData();
        final List<String> accounts = new ArrayList<>();
        // Rows in state 0 are listed too, because only names are taken from the list.
        for (PdAccBean bean : PDDBManager.getInstance().getmPddbMaster().getAccList(5)) {
            accounts.add(bean.getmAcc());
        }
        spinner.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, accounts));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner reports its first item once its adapter is set. With a non-empty list,
                // the newest account therefore replaces the pre-filled name.
                edtAccount.setText(accounts.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
