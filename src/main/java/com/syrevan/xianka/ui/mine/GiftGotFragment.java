package com.syrevan.xianka.ui.mine;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.GetGiftResponse;
import com.syrevan.xianka.common.base.BaseFragment;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.mine.adapter.GiftlistAdapter;
import com.syrevan.xianka.ui.mine.presenter.GiftPresenter;
import com.syrevan.xianka.ui.mine.view.GiftView;
import com.syrevan.xianka.util.Dialog.GiftDialog;
import com.syrevan.xianka.wdiget.StateView.StateView;

import java.util.List;

public class GiftGotFragment extends BaseFragment implements GiftView {

    private RecyclerView recyclerView;

    private GiftDialog dialog;

    @Override
    protected Presenter createPresenter() {
        return createGiftPresenter();
    }

    protected GiftPresenter createGiftPresenter() {
        return new GiftPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gift_send;
    }

    @Override
    protected void initView() {
        recyclerView = rootView.findViewById(R.id.recycler);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void initData() {
        ((GiftPresenter) presenter).loadGift("receive");
    }

    @Override
    public void showGift(GetGiftResponse getGiftResponse) {
        if (getGiftResponse != null) {
            List<GetGiftResponse.GiftinfoBean> list = getGiftResponse.getGiftinfo();
            if (list != null && list.size() > 0) {
                GiftlistAdapter listAdapter = new GiftlistAdapter(getContext(), list);
                recyclerView.setAdapter(listAdapter);

                listAdapter.setOnItemClickListener(new GiftlistAdapter.GiftItemListener() {
                    @Override
                    public void onGiftClick(GetGiftResponse.GiftinfoBean bean) {
                        dialog = new GiftDialog(getContext(), 1.0f, Gravity.CENTER, bean.getIcon());
                        dialog.show();
                    }
                });

                stateView.showContent();
            } else {
                stateView.showEmpty(8);
            }
        } else {
            stateView.showEmpty(8);
        }
    }

    @Override
    public void showError(String msg) {
        stateView.showEmpty(8);
    }

    @Override
    public void onClaimed() {
        stateView.showRetry();
        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                ((GiftPresenter) presenter).loadGift("receive");
            }
        });
    }

    @Override
    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;

        super.onDestroy();
    }
}
