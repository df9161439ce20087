/*
 * Feeds a list view with one row per entry of Language.LANGUAGES, showing the entry's name and
 * flag drawable. The single selected row gets a bold name and a checked box. The selection lives
 * in selectedPosition: tapping a row updates it, redraws the list through notifyDataSetChanged and
 * then reports the position to the listener. Rows are recycled through a ViewHolder kept as the
 * view's tag.
 */
package app.core.session;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrifen.languages.R;

public class LanguageAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater = null;
    /**
     * Position of the checked row; -1 or lower marks no row, since getView only highlights when
     * this is above -1.
     */
    public int selectedPosition;
    public LanguageAdapter.OnLanguageSelectedListener listener;
    /**
     * Reassigned on every getView call, so it only refers to the row being bound at that moment.
     */
    public LanguageAdapter.ViewHolder holder;

    /**
     * Maps a list position to its flag using the numbering of Language.LANGUAGES; positions
     * outside 0 to 11 fall back to the English flag, so 12 gives the same drawable as 0.
     */
    public Drawable getFlag(int i) {
        switch(i) {
            case 0 :
                return context.getDrawable(R.drawable.ic_lang_english);
            case 1 :
                return context.getDrawable(R.drawable.ic_lang_hindi);
            case 2 :
                return context.getDrawable(R.drawable.ic_lang_punjabi);
            case 3 :
                return context.getDrawable(R.drawable.ic_lang_tamil);
            case 4 :
                return context.getDrawable(R.drawable.ic_lang_malaya);
            case 5 :
                return context.getDrawable(R.drawable.ic_lang_kannada);
            case 6 :
                return context.getDrawable(R.drawable.ic_lang_marathi);
            case 7 :
                return context.getDrawable(R.drawable.ic_lang_gujurati);
            case 8 :
                return context.getDrawable(R.drawable.ic_lang_bangla);
            case 9 :
                return context.getDrawable(R.drawable.ic_lang_telgu);
            case 10 :
                return context.getDrawable(R.drawable.ic_lang_port);
            case 11 :
                return context.getDrawable(R.drawable.ic_lang_filipino);
            default:
                return context.getDrawable(R.drawable.ic_lang_english);
        }
    }

    public static class ViewHolder {
        public TextView nameText;
        public ImageView flagImage;
        public CheckBox checkBox;
    }

    public interface OnLanguageSelectedListener {
        void onLanguageSelected(int position);
    }

    public LanguageAdapter(Context context, int selectedPosition, OnLanguageSelectedListener listener) {
        this.selectedPosition = selectedPosition;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    public int getCount() {

        return Language.LANGUAGES.length;
    }

    @Override
    public String getItem(int position) {
        return Language.LANGUAGES[position].name;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Redraws the visible rows so the previously selected row loses its bold text and
        // checkmark.
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row already carries its holder in its tag, so the findViewById lookups run
        // only for newly inflated rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adaptor_lang_selection, null);
            holder = new LanguageAdapter.ViewHolder();
            holder.nameText = convertView.findViewById(R.id.tv_lang_name);
            holder.flagImage = convertView.findViewById(R.id.mg_flag);
            holder.checkBox = convertView.findViewById(R.id.cb_lang);
            convertView.setTag(holder);
        } else {
            holder = (LanguageAdapter.ViewHolder) convertView.getTag();
        }

        holder.nameText.setText(getItem(position));
        // Reset to normal first because a recycled view may still be bold from the row it showed
        // before.
        holder.nameText.setTypeface(null, Typeface.NORMAL);
        holder.flagImage.setImageDrawable(getFlag(position));

        if (selectedPosition > -1 && position == selectedPosition) {
            holder.nameText.setTypeface(null, Typeface.BOLD);
            holder.checkBox.setChecked(true);
        } else {
            // Unchecking is needed for the same recycling reason.
            holder.checkBox.setChecked(false);
        }
        // A fresh listener is set on every bind so the captured position matches the row's current
        // position; the adapter's own selection is updated before the listener is told.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setSelectedPosition(position);
                listener.onLanguageSelected(position);
            }
        });
        return convertView;
    }
}
