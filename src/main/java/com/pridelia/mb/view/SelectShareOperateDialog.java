/*
 * Shows a dialog with four operation rows and forwards any row tap to the caller's listener. The
 * theme constructor stores the listener and a page flag. onCreate inflates the layout, chooses row
 * visibility from the flag, then registers the dialog as click handler for all four rows. The
 * caller tells the rows apart by view id.
 */
package com.pridelia.mb.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.saas.mainpage.R;

public class SelectShareOperateDialog extends Dialog implements OnClickListener {
    
    RelativeLayout delete;
    RelativeLayout guidang;
    RelativeLayout cancelGuidang;
    RelativeLayout zhuanfa;
    private LeaveMyDialogListener listener;
    private Context context;
	/** 决定各操作按钮的显示 */
	private int pageFlage=1;

    /**
     * With this constructor the listener stays null and pageFlage stays 1, so the dialog opens but
     * taps do nothing.
     */
    public SelectShareOperateDialog(Context context) {
        super(context);
        this.context=context;
    }
    public SelectShareOperateDialog(Context context, int theme,final LeaveMyDialogListener listener,int pageFlage) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
		this.pageFlage = pageFlage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_moreoperate);
        
        delete = (RelativeLayout)findViewById(R.id.dialog_share_delte);
        guidang = (RelativeLayout)findViewById(R.id.dialog_share_guidang);
        cancelGuidang = (RelativeLayout)findViewById(R.id.dialog_share_cancelguidang);
        zhuanfa = (RelativeLayout)findViewById(R.id.dialog_share_zhuanfa);
        
        // Flags 1 and 2 show delete, guidang and zhuanfa and hide cancelGuidang. Flag 3 shows only
        // cancelGuidang and zhuanfa. Any other value leaves each row as the layout declares it.
        switch (pageFlage) {
		case 1:
			delete.setVisibility(View.VISIBLE);
	        guidang.setVisibility(View.VISIBLE);
	        cancelGuidang .setVisibility(View.GONE);
	        zhuanfa.setVisibility(View.VISIBLE);
			break;
		case 2:
			delete.setVisibility(View.VISIBLE);
	        guidang.setVisibility(View.VISIBLE);
	        cancelGuidang .setVisibility(View.GONE);
	        zhuanfa.setVisibility(View.VISIBLE);
			break; 
		case 3:
			delete.setVisibility(View.GONE);
	        guidang.setVisibility(View.GONE);
	        cancelGuidang .setVisibility(View.VISIBLE);
	        zhuanfa.setVisibility(View.VISIBLE);
			break; 
		default:
			break;
		}

        
        // Hidden rows are also registered, but a GONE view cannot be tapped, so only the visible
        // rows ever reach onClick.
        delete.setOnClickListener(this);
        guidang.setOnClickListener(this);
        cancelGuidang.setOnClickListener(this);
        zhuanfa.setOnClickListener(this);
    }

    /**
     * Separate from the interface of the same name in SelectReceiversDialog; the implementer
     * receives the tapped row view.
     */
    public interface LeaveMyDialogListener{
        public void onClick(View v);
    }

	@Override
	public void onClick(View v) {
		// The null check is what lets a dialog built with the single-argument constructor ignore
		// taps instead of throwing.
		if (listener != null) {
			listener.onClick(v);
		}
	}
}
