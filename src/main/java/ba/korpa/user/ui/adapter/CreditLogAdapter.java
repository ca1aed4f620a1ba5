/*
 * Lists CreditLogItem entries, each showing its comment rendered from HTML, its creation time
 * reformatted for display, and its amount with currency, colored by entry type.
 */
package ba.korpa.user.ui.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Models.CreditLogItem;
import ba.korpa.user.R;

import java.util.List;

public class CreditLogAdapter extends RecyclerView.Adapter<CreditLogAdapter.Viewholder> {

    public List<CreditLogItem> items;
    public Activity activity;

    public CreditLogAdapter(Activity activity, List<CreditLogItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_credit_log, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        CreditLogItem item = items.get(position);
        // The comment is parsed as HTML, so any markup in it shows as styling rather than raw
        // tags.
        holder.commentText.setText(Html.fromHtml(item.getComment()));
        // Reparses the timestamp from "yyyy-MM-dd HH:mm" into the day-first "dd.MM.yyyy HH:mm"
        // form.
        String date = CommonFunctions.getDateFromString(item.getCreatedAt(), "yyyy-MM-dd HH:mm", "dd.MM.yyyy HH:mm");
        holder.dateText.setText(date);
        holder.amountText.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(item.getAmount()), CONST.currency));
        // Type 1 is shown in the main color, every other type in red
        holder.amountText.setTextColor(ContextCompat.getColor(activity, item.getType() == 1 ? R.color.main_color : R.color.red));

    }

    @Override
    public int getItemCount() {
        // A null list gives an empty view instead of an exception. onBindViewHolder, which calls
        // items.get, is only reached when the count is above zero.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public static class Viewholder extends RecyclerView.ViewHolder {
        public AppCompatTextView commentText, dateText, amountText;
        public Viewholder(@NonNull View itemView) {
            super(itemView);
            commentText = itemView.findViewById(R.id.commentTxt);
            dateText = itemView.findViewById(R.id.dateTxt);
            amountText = itemView.findViewById(R.id.amountTxt);
        }

    }

}
