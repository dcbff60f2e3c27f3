/*
 * Shows every stored trade name in a list and sends add, edit and delete to other screens or a
 * dialog. onCreate builds an adapter over the shared tradeNames list and wires the add button.
 * onResume refills that list from AppDatabaseDao and notifies the adapter, so the list is current
 * after returning from the add/edit screen. Each row's edit button passes that row's id, and the
 * add button passes -1. Delete asks in a dialog, removes the row in the database and reloads.
 */
package com.talrovik.tc.scale;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionDialog;
import unnamed.ActivityStyler;
import unnamed.AppConstants;
import unnamed.AppDatabaseDao;
import unnamed.TradeName;

/**
 * Lists the trade names, and leads to adding, editing and deleting them.
 */
public class TradeNameManageActivity extends BaseActivity {
    /**
     * The adapter reads this same list; reloads clear and refill it.
     */
    List<TradeName> tradeNames = new ArrayList<>();
    /**
     * Set in onCreate, which runs before the first onResume, so reloadTradeNames always finds it
     * set.
     */
    BaseAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_name_manage);
        ActivityStyler.applyImmersiveStatusBar(this);
        setupTopBar(getString(R.string.tradeName));

        // -1 tells TradeNameAddOrEditActivity to open in add mode.
        findViewById(R.id.btnAdd).setOnClickListener(v -> openAddOrEdit(-1));

        final LayoutInflater inflater = LayoutInflater.from(this);
        // The adapter keeps no copy: count, items and ids are read from tradeNames at each call,
        // so a change shows only after notifyDataSetChanged.
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return tradeNames.size();
            }

            @Override
            public Object getItem(int position) {
                return tradeNames.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The row id is the trade name's database id, the same id the edit and delete
                // buttons use.
                return tradeNames.get(position).getId();
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                final TradeName tradeName = tradeNames.get(position);
                // A recycled row is reused when the ListView offers one. Every text and both
                // listeners are set again below, so nothing from the row's earlier item stays.
                if (view == null) {
                    view = inflater.inflate(R.layout.trade_name_list_item, parent, false);
                }
                ((TextView) view.findViewById(R.id.tvTname)).setText(tradeName.getName());
                ((TextView) view.findViewById(R.id.tvTno)).setText(tradeName.getNo());
                ((TextView) view.findViewById(R.id.tvPrice)).setText("" + tradeName.getPrice());
                ((TextView) view.findViewById(R.id.tvDef)).setText(tradeName.isDefault() ? getString(R.string.setAsDefault) : "");
                // Both listeners capture this position's tradeName, and they are reset on each
                // bind, so a reused row never acts on its former item.
                view.findViewById(R.id.btnEdit).setOnClickListener(v -> openAddOrEdit(tradeName.getId()));
                view.findViewById(R.id.btnDel).setOnClickListener(v -> confirmDelete(tradeName));
                return view;
            }
        };
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
    }

    /**
     * Reloads on every return, so rows added or changed in TradeNameAddOrEditActivity show.
     */
    @Override
    protected void onResume() {
        super.onResume();
        reloadTradeNames();
    }

    private void reloadTradeNames() {
        // Clearing first means deleted rows drop out, because the database list replaces the
        // contents instead of adding to them.
        tradeNames.clear();
        tradeNames.addAll(AppDatabaseDao.getTradeNameList(getApplicationContext()));
        // The ListView redraws with the new count; without this the view could still index rows
        // that are gone.
        adapter.notifyDataSetChanged();
    }

    /**
     * An id of -1 opens an empty form to add a trade name.
     */
    private void openAddOrEdit(int tradeNameId) {
        Intent intent = new Intent(getApplicationContext(), TradeNameAddOrEditActivity.class);
        // Carries either a real id or -1 for a new entry.
        intent.putExtra(AppConstants.TRADE_NAME_ID_EXTRA, tradeNameId);
        startActivity(intent);
    }

    private void confirmDelete(final TradeName tradeName) {
        new ActionDialog.DialogBuilder(this)
                .setTitle(R.string.notice)
                .setMessage(R.string.sureToDelete)
                .addAction(R.string.cancel, (dialog, index) -> dialog.dismiss())
                .addAction(0, R.string.delete, 2, (dialog, index) -> {
                    dialog.dismiss();
                    // Deletes by id and then reloads, so the row leaves the list only once the
                    // database no longer has it.
                    AppDatabaseDao.deleteTradeName(tradeName.getId(), getApplicationContext());
                    reloadTradeNames();
                })
                .show();
    }
}
