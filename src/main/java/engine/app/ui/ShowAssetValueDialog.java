/*
 * A title-less dialog offers two choices that report back through OnSelecteShowValueCallBack and
 * then cancel the dialog. The asset-value row passes 1 and the server-value row passes 2. The
 * cross image cancels with no callback. onCreate wires all three views to this dialog's own
 * onClick, so the callback given to the constructor must be non-null before either row is tapped.
 */
package engine.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.pnd.adshandler.R;

public class ShowAssetValueDialog extends Dialog implements View.OnClickListener{

    private OnSelecteShowValueCallBack mCallBack;

    public ShowAssetValueDialog(Activity activity, OnSelecteShowValueCallBack onSelecteShowValueCallBackCallBack) {

        super(activity);

        mCallBack = onSelecteShowValueCallBackCallBack;
    }

    @Override
    public void onClick(View v) {
       // One listener serves all three views by matching ids; any other id falls through with no
       // effect.
       if (v.getId() == R.id.show_asset_value ){
           mCallBack.onShowValueSelected(1);
           cancel();
       }else if (v.getId() == R.id.show_server_value ){
           mCallBack.onShowValueSelected(2);
           cancel();
       } else if (v.getId() == R.id.cross_prompt ){
           cancel();
       }
    }

    public interface OnSelecteShowValueCallBack{
        void onShowValueSelected(int i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.diloag_showvalue);

        TextView show_value_server = findViewById(R.id.show_server_value);
        TextView show_value_asset = findViewById(R.id.show_asset_value);

        ImageView cross = findViewById(R.id.cross_prompt);

        show_value_server.setOnClickListener(this);
        show_value_asset.setOnClickListener(this);
        cross.setOnClickListener(this);

    }
}
