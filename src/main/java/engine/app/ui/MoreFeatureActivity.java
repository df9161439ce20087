/*
 * Displays one promotional card whose image and target link arrive as the "bannerurl" and
 * "clickurl" intent extras. Picasso loads the image only when its URL is present. Tapping the card
 * passes clickurl to openUrl, which asks the system to view it. With no clickurl the card does
 * nothing.
 */
package engine.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import app.pnd.adshandler.R;

import com.squareup.picasso.Picasso;

public class MoreFeatureActivity extends Activity {

    /**
     * Kept as a field so the click listener can read it after onCreate returns; null when the
     * extra is absent.
     */
    private String clickurl;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.more_feature_layout);

        CardView cn_dp = findViewById(R.id.cardView_dp);
        ImageView iv_dp = findViewById(R.id.image1);

        Intent intent = getIntent();
        clickurl = intent.getStringExtra("clickurl");
        final String imgurl = intent.getStringExtra("bannerurl");
        if (imgurl != null){
            Picasso.get().load(imgurl).into(iv_dp);
        }
        cn_dp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (clickurl != null) {
                    openUrl(MoreFeatureActivity.this,clickurl);
                }
            }
        });

    }
        public void openUrl (Context context, String link){
            // Failures, such as no installed app able to handle the link, are printed and
            // swallowed, leaving this screen open.
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                // NEW_TASK lets a non-Activity Context start the viewer too.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
