/*
 * Screen for adding or editing one trade name. When it is opened with an id, it fills the fields
 * from the stored record. Save requires name, number and price to be non-empty and the price to
 * parse as a number. It then clears the current default if the box is checked, inserts or updates
 * the record, and closes.
 */
package com.talrovik.tc.scale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import unnamed.ActivityStyler;
import unnamed.AppConstants;
import unnamed.AppDatabaseDao;
import unnamed.StringChecks;
import unnamed.ToastUtil;
import unnamed.TradeName;

/**
 * Adds a trade name or edits one. The intent extra AppConstants.TRADE_NAME_ID_EXTRA carries the
 * id; -1 or a missing extra means add.
 */
public class TradeNameAddOrEditActivity extends BaseActivity {
    private Button saveButton;
    private EditText nameEditText;
    private EditText numberEditText;
    private EditText priceEditText;
    private CheckBox defaultCheckBox;
    private RadioButton defaultRadio;
    private Integer editingId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_name_add_or_edit_2);

        ActivityStyler.applyImmersiveStatusBar(this);
        ActivityStyler.showSystemBars(this);

        Intent intent = getIntent();
        // getIntExtra returns -1 when the extra is absent, so a missing id takes the add path. The
        // value is captured by the save listener, which decides insert or update by it.
        final Integer tradeNameId = intent.getIntExtra(AppConstants.TRADE_NAME_ID_EXTRA, -1);
        if (tradeNameId != -1) {
            setupTopBar(getString(R.string.modify));
        } else {
            setupTopBar(getString(R.string.add));
        }

        nameEditText = findViewById(R.id.etTname);
        numberEditText = findViewById(R.id.etTno);
        priceEditText = findViewById(R.id.etPrice);
        defaultCheckBox = findViewById(R.id.cbDef);

        saveButton = findViewById(R.id.btnSave);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TradeName tradeName = new TradeName();
                String name = nameEditText.getText().toString();
                String no = numberEditText.getText().toString();
                String price = priceEditText.getText().toString();
                // Nothing is written until all three fields are non-empty; otherwise the else
                // branch reports each empty field.
                if (!StringChecks.isEmpty(name) && !StringChecks.isEmpty(no) && !StringChecks.isEmpty(price)) {
                    tradeName.setDefault(defaultCheckBox.isChecked());
                    tradeName.setName(name);
                    tradeName.setNo(no);
                    // Only emptiness is checked above, so a non-numeric price such as "." gets its
                    // own toast here and nothing is saved.
                    try {
                        tradeName.setPrice(Double.valueOf(price));
                    } catch (NumberFormatException e) {
                        ToastUtil.error(getApplicationContext(), getString(R.string.price) + " " + getString(R.string.notANumber), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // This runs only when the box is checked. It comes before the insert or
                    // update, so the row saved next is not touched by the clear.
                    if (tradeName.isDefault()) AppDatabaseDao.clearDefaultTradeName(getApplicationContext());
                    if (tradeNameId == -1) {
                        // A null id makes the DAO insert a new row, while the edit path reuses the
                        // id from the intent.
                        tradeName.setId(null);
                        AppDatabaseDao.insertTradeName(tradeName, getApplicationContext());
                    } else {
                        tradeName.setId(tradeNameId);
                        AppDatabaseDao.updateTradeName(tradeName, getApplicationContext());
                    }
                    ToastUtil.success(getApplicationContext(), getString(R.string.success), Toast.LENGTH_LONG).show();

                    finish();
                } else {
                    // Each empty field gets its own toast; for example, an empty name and an empty
                    // price show two toasts.
                    if (StringChecks.isEmpty(name))
                        ToastUtil.success(getApplicationContext(), getString(R.string.name) + " " + getString(R.string.cantBeEmpty), Toast.LENGTH_LONG).show();
                    if (StringChecks.isEmpty(no))
                        ToastUtil.success(getApplicationContext(), getString(R.string.No) + " " + getString(R.string.cantBeEmpty), Toast.LENGTH_LONG).show();
                    if (StringChecks.isEmpty(price))
                        ToastUtil.success(getApplicationContext(), getString(R.string.price) + " " + getString(R.string.cantBeEmpty), Toast.LENGTH_LONG).show();

                }

            }
        });

        // Pre-filling after the listener is attached is fine, because the listener reads the
        // fields only when Save is clicked.
        if (tradeNameId != -1) {
            editingId = tradeNameId;
            TradeName tradeName = AppDatabaseDao.getTradeNameById(this, tradeNameId);
            numberEditText.setText(tradeName.getNo());
            nameEditText.setText(tradeName.getName());
            // The price is turned into text by concatenation, e.g. 3.5 becomes "3.5", which parses
            // back unchanged on save.
            priceEditText.setText("" + tradeName.getPrice());
            if (tradeName.isDefault()) defaultCheckBox.setChecked(true);
            else defaultCheckBox.setChecked(false);
        }


    }
}
