/*
 * Shows a grid of ads in a square panel sized from the screen, with a close button that dismisses
 * a Dialog supplied through setDialog. setWallList fills the grid after the constructor has built
 * the views and drops every ad whose package is already installed. Tapping a cell either starts an
 * app download and reports the click per ad group until a report succeeds, or opens a click URL,
 * depending on the ad's report mode.
 */
package com.lanveria.boyaaad.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.R;
import com.lanveria.boyaaad.adapter.SudokuAdapter;
import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.httpUtil.HttpResult;
import com.lanveria.boyaaad.network.ResponseListener;
import com.lanveria.boyaaad.network.request.RequestConfig;
import com.lanveria.boyaaad.network.request.ServerRequest;
import com.lanveria.boyaaad.service.FloatWindowService;
import com.lanveria.boyaaad.util.DownAppUtil;
import com.lanveria.boyaaad.util.JsonParseUtil;
import com.lanveria.boyaaad.util.PackageUtil;
import com.lanveria.boyaaad.util.ScreenAdapterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 初始化九宫版广告界面
 */
public class SudokuView extends LinearLayout {
    private GridView mGvAppList;
    private ImageButton mBtnClose;
    /**
     * The filtered list that the adapter shows; grid positions index into it.
     */
    private List<AdEntity> mAppList = new ArrayList<AdEntity>();
    private SudokuAdapter mSudokuAdapter;
    private View mRootView;
    Context mContext;
    Dialog mDlg;
    private AdEntity mCurrentAdEntity;
    private FrameLayout mFrameLayout;
    private LinearLayout linearLayout;
    
    public static final int STATR_DOWN = 10005;
    
    /**
     * Keyed by ad group id. A missing entry means no click report for that group has succeeded
     * yet, so the next download start reports again.
     */
    private HashMap<Integer, Boolean> isDownMap = new HashMap<Integer, Boolean>();

    /**
     * 获取app列表数据
     * @param appList
     */
    public void setWallList(List<AdEntity> appList) {
        // The input is copied first and then pruned; the loop reads appList, so removals from
        // mAppList do not shift its indices.
        if (mAppList != null) {
            mAppList.clear();
            mAppList.addAll(appList);
            List<String> packages_list = PackageUtil.getAllPackageName(mContext);// 获取系统安装app列表
            for (int i = 0; i < appList.size(); i++) {
                AdEntity adEntity = appList.get(i);
                for (int j = 0; j < packages_list.size(); j++) {
                    // Compares each ad's package name with each installed package. remove drops
                    // the first equal entry from the copy, and break stops scanning once a match
                    // is found.
                    if (adEntity != null
                            && adEntity.getPackage_name().equals(packages_list.get(j))) {
                        mAppList.remove(adEntity);
                        break;
                    }
                }
            }
            // A new adapter is built on every call, so the grid reflects the latest list;
            // mGvAppList must already exist, which the constructor's initView ensures.
            mSudokuAdapter = new SudokuAdapter(mContext, mAppList);
            mGvAppList.setAdapter(mSudokuAdapter);
        }
    }

    boolean isFristLoading = true;
    Handler mHandler = new Handler() {
    	
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATR_DOWN:
                    break;
            }
        };
    };
    
    /**
     * Static, so each newly constructed view overwrites these values for all instances. They hold
     * the frame size from the XML, read before initView resizes the frame.
     */
    public static int viewWidth;
    public static int viewHeight;

    @SuppressLint("InlinedApi")
    public SudokuView(Context context) {
        super(context);
        mContext = context;
        mRootView = LayoutInflater.from(context).inflate(R.layout.lanveria_ad_sudoku_main,
                this);
        mFrameLayout = (FrameLayout) findViewById(R.id.fl_root);
        viewWidth = mFrameLayout.getLayoutParams().width;
        viewHeight = mFrameLayout.getLayoutParams().height;
        initView();
        initEvent();
    }

    public void initView() {
        linearLayout = (LinearLayout) mRootView.findViewById(R.id.ll_root);
        ViewGroup.LayoutParams l = linearLayout.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // ScreenAdapterUtil is initialised with these metrics before the orientation checks below
        // use it.
        ScreenAdapterUtil.init(dm);
        // The grid panel is 80% and the outer frame 85% of heightPixels when isScreenChange is
        // true, otherwise of widthPixels. A 1080 px wide screen gives 864 px and 918 px squares.
        if (ScreenAdapterUtil.isScreenChange(mContext)) {
            l.height = (int) (dm.heightPixels * 0.8);
            l.width = (int) (dm.heightPixels * 0.8);
        } else {
            l.height = (int) (dm.widthPixels * 0.8);
            l.width = (int) (dm.widthPixels * 0.8);
        }
        linearLayout.setLayoutParams(l);
        
        // 设置根布局
        LinearLayout.LayoutParams root = (LayoutParams) mFrameLayout.getLayoutParams();
        if (ScreenAdapterUtil.isScreenChange(mContext)) {
            root.height = (int) (dm.heightPixels * 0.85);
            root.width = (int) (dm.heightPixels * 0.85);
        } else {
            root.height = (int) (dm.widthPixels * 0.85);
            root.width = (int) (dm.widthPixels * 0.85);
        }
        root.gravity = Gravity.CENTER;
        mFrameLayout.setLayoutParams(root);

        // 游戏列表视图
        mGvAppList = (GridView) mRootView.findViewById(R.id.gv_app);
        // 关闭按钮
        mBtnClose = (ImageButton) mRootView.findViewById(R.id.btn_close);

        mBtnClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Until setDialog has been called, the close button does nothing.
                if (mDlg != null) {
                    mDlg.dismiss();
                }
            }
        });
    }

    /**
     * 设置dialog对象
     * @param dlg
     */
    public void setDialog(Dialog dlg) {
        mDlg = dlg;
    }

    public void initEvent() {
        mGvAppList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	List<AdEntity> list = new ArrayList<AdEntity>();
                mCurrentAdEntity = mAppList.get(position);
                list.add(mCurrentAdEntity);
                final String data = RequestConfig.getReportData(list);
                // 判断是imei，还是url
                if (mCurrentAdEntity.getReport_mode().equals("imei")) {
                    //是否正在下载
                	boolean isdowning = DownAppUtil.checkIsDownload(mCurrentAdEntity.getName());
                    // If a download with the same name is already running, only a toast is shown.
                    if(isdowning) {
                    	Toast.makeText(mContext, mContext.getString(
    							R.string.lanveria_ad_start_download_app,
    							mCurrentAdEntity.getName()), Toast.LENGTH_LONG).show();
                    } else {
                    	// Read before the download starts; a missing entry means this click will
                    	// be reported.
                    	Boolean isdowned = isDownMap.get(mCurrentAdEntity.getAdgroup_id());
                    	DownAppUtil.startDownApp(mContext, mCurrentAdEntity);
                    	if(isdowned == null) {
	                        // 上报广告点击
	                        AdDataManagement.getInstance().aDshowReport(
	                                "click", data,
	                                mContext, new ResponseListener<HttpResult>() {
	
	                                    @Override
	                                    public void onSuccess(HttpResult response) {
	                                    	String result = new String(response.result);
	                                    	boolean isSuccess = JsonParseUtil.parseInstallDada(result);
	                                    	// Only a success confirmed by parseInstallDada marks
	                                    	// the group; otherwise the next click reports again.
	                                    	if(isSuccess) {
	                                    		// The item this report was sent for.
	                                    		isDownMap.put(list.get(0).getAdgroup_id(), true);
	                                    	}
	                                    }
	
	                                    // Failed reports are saved with the same timestamp
	                                    // arithmetic as a successful send would use, in long to
	                                    // avoid int overflow.
	                                    @Override
	                                    public void onError(HttpResult response) {
	                                        // 保存上报失败的点击数据
	                                        AdDataManagement.getInstance().saveReportData(
	                                                list,
	                                                "click",
	                                                FloatWindowService.firstServerTime + FloatWindowService.pastTime*1000L);
	                                    }
	                                });
                    	}
                    	
                    }
                } else {
                	String url = ServerRequest.getRequestUrl("click", data,
                			mContext);
                    Uri u = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW, u);
                    // NEW_TASK lets startActivity work when mContext is not an Activity.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(it);
                }
            }
        });
    }
    
    /**
     * 设置对话框背景色
     * @param id
     */
    public void setSudokuDialogBgColor(int id) {
    	// The background goes on the inner grid panel, not on the outer frame; id is a color
    	// resource id.
    	if(linearLayout != null) {
    		linearLayout.setBackgroundColor(this.getResources().getColor(id));
    	}
    }
    
    /**
     * 设置对话框背景图片
     * @param id
     */
    public void setSudokuDialogBgDrawble(int id) {
    	if(linearLayout != null ) {
    		linearLayout.setBackgroundDrawable(this.getResources().getDrawable(id));
    	}
    }
}
