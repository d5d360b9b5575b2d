/*
 * Fetches the items of one category from the server and lets the user pick one in a horizontally
 * scrolling list. `requestItems` shows progress and sends the request, and on success it starts
 * `ItemsActivity` for a result, passing the items, category code, optional item code and territory
 * as extras. `onCreate` reads those extras, fills the header for the category and scrolls to the
 * item with the given code. Tapping a cell returns that item's details through `setResult` and
 * finishes. Each position may own a `CountDownTimer`; it is created on the first bind of that
 * position and cancelled in `onDestroy`.
 */
package io.takers.android.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import io.takers.android.R;
import io.takers.android.adapters.AvatarLoader;
import io.takers.android.connectivity.ItemsGetRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.customviews.AutoResizeTextView;
import io.takers.android.globals.App;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.ItemEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.ItemsArray;
import io.takers.android.parseJsonEntities.requestReplyEntities.TerritoryEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.ui.activities.base.BaseActivity;
import util.logging.Logger;

import java.util.List;

public class ItemsActivity extends BaseActivity {

    /**
     * The same list instance is handed to the adapter, so `ItemViewHolder.onClick` and the adapter
     * index the same positions.
     */
    public List<ItemEntity> items;
    RecyclerView recyclerView;
    String categoryCode, itemCode;
    TerritoryEntity territory;
    /**
     * One slot per item position, filled lazily in `bindItem` and cancelled in `onDestroy`; the
     * list must not change size while the screen is shown.
     */
    CountDownTimer[] timers;

    /**
     * Passes a null item code, so `onCreate` finds no match and the list stays at its first
     * position.
     */
    public static void requestItems(final BaseActivity activity, final TerritoryEntity territory, final String categoryCode){
        requestItems(activity, territory, categoryCode, null);
    }

    public static void requestItems(final BaseActivity activity, final TerritoryEntity territory, final String categoryCode, final String itemCode){

        AppUtils.showProgressDefault(activity);

        new ItemsGetRequest(new ServerSuccessListener() {

            @Override
            public void onSuccessResponse(String responseText, JsonEntity response, int requestId) {
                handleItemsResponse(responseText, (ItemsArray) response, requestId);
            }

            public void handleItemsResponse(String response, ItemsArray itemsArray, int requestId) {
                // Runs before the check below, so it happens whether or not a new screen is
                // launched.
                activity.stopConnection();

                // If an items screen is already in front, the response is dropped and only a debug
                // toast is shown.
                if (App.getInstance().getCurrentActivity() instanceof ItemsActivity){
                    AppUtils.showDebugToast("already displayed!", Toast.LENGTH_LONG);
                    return;
                }

                Intent i = new Intent(activity, ItemsActivity.class)
                        .putExtra("extra_items_array", itemsArray)
                        .putExtra("extra_category_code", categoryCode)
                        .putExtra("extra_item_code", itemCode)
                        .putExtra("extra_territory", territory);
                // Request code 1; the caller receives the extras built in `ItemViewHolder.onClick`
                // in its `onActivityResult`.
                activity.startActivityForResult(i, 1);
            }
        } , null).setCategoryCode(categoryCode).execute(activity);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_items);
        stopConnection();

        Intent i = getIntent();
        // The items extra must be present, because `itemsArray.items` is read without a null
        // check.
        ItemsArray itemsArray = (ItemsArray) i.getSerializableExtra("extra_items_array");
        items = itemsArray.items;
        categoryCode = i.getStringExtra("extra_category_code");
        itemCode = i.getStringExtra("extra_item_code");
        territory = (TerritoryEntity) i.getSerializableExtra("extra_territory");

        // Sized once from the initial list; positions index straight into this array.
        timers = new CountDownTimer[items.size()];

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // A span count of 1 with horizontal orientation gives a single row that scrolls sideways.
        recyclerView.setLayoutManager(new GridLayoutManager(self, 1, GridLayoutManager.HORIZONTAL, false));

        ItemsAdapter itemsAdapter = new ItemsAdapter(self, items);
        recyclerView.setAdapter(itemsAdapter);

        ImageView topIcon = findViewById(R.id.top_icon);
        // Switching on a String throws on null, so a category code is required; an unknown code
        // leaves the header as the layout defines it.
        switch(categoryCode){
            case "power":
                topIcon.setImageResource(R.drawable.power_white);
                setTextById(R.id.title, getString(R.string.power_title));
                setTextById(R.id.sub_title, getString(R.string.power_text));
                break;
            case "attack":
                topIcon.setImageResource(R.drawable.player_attack_white);
                setTextById(R.id.title, getString(R.string.attack_title));
                setTextById(R.id.sub_title, getString(R.string.attack_text));
                break;
            case "defense":
                topIcon.setImageResource(R.drawable.player_defend_white);
                setTextById(R.id.title, getString(R.string.defense_title));
                setTextById(R.id.sub_title, getString(R.string.defense_text));
                break;
            case "drop":
                topIcon.setImageResource(R.drawable.player_drop_white);
                setTextById(R.id.title, getString(R.string.drop_title));
                setTextById(R.id.sub_title, getString(R.string.drop_text));
                break;
        }

        // Scroll to the requested item
        for (int j = 0; j < items.size(); j++) {
            // `equals(null)` is false, so a null `itemCode` matches nothing and no scroll happens;
            // each item's own code must be non-null.
            if (items.get(j).itemCode.equals(itemCode)) {
                recyclerView.scrollToPosition(j);
                break;
            }
        }
    }

    /**
     * Non-static inner class, so it reads the activity's `items`, `categoryCode` and `territory`
     * directly.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title, timer, counter, quantity;
        public AutoResizeTextView price;
        public View timerLayout;

        public ImageView priceButton;
        public ImageView imageView;
        public ImageView infoIcon;
        public View quantityLayout;
        /**
         * Drawable chosen in `bindItem`, kept here so `showPopup` can show the same picture
         * without resolving it again; 0 means the image came from a URL.
         */
        public int imageResId;

        public ItemViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            title = v.findViewById(R.id.title);
            price = v.findViewById(R.id.price);
            timer = v.findViewById(R.id.timer);
            counter = v.findViewById(R.id.counter);
            quantity = v.findViewById(R.id.quantity);
            imageView = v.findViewById(R.id.image_view);
            infoIcon = v.findViewById(R.id.info_icon);
            timerLayout = v.findViewById(R.id.timer_layout);
            quantityLayout = v.findViewById(R.id.quantity_layout);
            priceButton = v.findViewById(R.id.price_button);

        }

        @Override
        public void onClick(View view) {

            // The position indexes the activity's list, which is the same instance the adapter
            // binds from.
            ItemEntity item = items.get(getPosition());

            Intent i = new Intent().putExtra("extra_item_id", item.itemId)
                    .putExtra("extra_item_code", item.itemCode)
                    .putExtra("extra_item_price", item.moneyAmount)
                    .putExtra("extra_image_url", item.icon)
                    .putExtra("extra_category_code", categoryCode)
                    .putExtra("extra_territory", territory);

            // The result goes back to the activity that called `requestItems`, and `finish` closes
            // this screen at once.
            setResult(RESULT_OK, i);
            finish();
        }
    }

    private class ItemsAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private List<ItemEntity> items;
        private Context context;

        public ItemsAdapter(Context context, List<ItemEntity> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // With a null parent the layout_ attributes of the cell's root are not applied.
            View normalView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_items_cell, null);
            return new ItemViewHolder(normalView);
        }

        @SuppressLint("DefaultLocale")
        @Override public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
            bindItem(viewHolder, position);
        }

        @SuppressLint("DefaultLocale")
        public void bindItem(final ItemViewHolder holder, final int position) {
            final ItemEntity item = items.get(position);
            holder.title.setText(item.itemName);

            String priceText = item.moneyAmount;

            // Resets the size on each bind, so a recycled holder does not keep the size left from
            // its previous item.
            holder.price.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            holder.price.setText(priceText);

            // Any other money type leaves the icon, button and colour from whatever the recycled
            // holder showed before.
            switch (item.moneyType){
                case "coin":
                    holder.price.setCompoundDrawablesWithIntrinsicBounds(R.drawable.small_coin, 0, 0, 0);
                    holder.priceButton.setImageResource(R.drawable.coin_button_xml);
                    holder.price.setTextColor(getColorRes(R.color.color_coins));

                    break;

                case "gem":
                    holder.price.setCompoundDrawablesWithIntrinsicBounds(R.drawable.small_gem, 0, 0, 0);
                    holder.priceButton.setImageResource(R.drawable.gem_button_xml);
                    holder.price.setTextColor(getColorRes(R.color.color_gems));

                    break;

                case "energy":
                    holder.price.setCompoundDrawablesWithIntrinsicBounds(R.drawable.small_energy, 0, 0, 0);
                    holder.priceButton.setImageResource(R.drawable.energy_button_xml);
                    holder.price.setTextColor(getColorRes(R.color.color_energy));

                    break;
            }

            // A non-zero id means a bundled drawable exists for the item code; otherwise the icon
            // URL is loaded.
            holder.imageResId = getDrawableId(item.itemCode);
            if (holder.imageResId != 0){
                holder.imageView.setImageResource(holder.imageResId);

            } else {
                // Clears the picture first, so a recycled holder does not show the previous item's
                // image while the new one loads.
                holder.imageView.setImageDrawable(null);
                AvatarLoader.loadAvatar(holder.imageView, item.icon, false);
            }

            //Timer
            if(item.validUntil > 0){
                holder.timerLayout.setVisibility(View.VISIBLE);

                // Cap the remaining seconds below 1000 hours
                if(item.validUntil > (60 * 60 * 1000) - 1){
                    item.validUntil = (60 * 60 * 1000) - 1;
                }

                // Only the first bind of a position creates and starts its timer. Later binds
                // reuse the running one, which writes into whichever holder shows the position now.
                if(timers[position] == null) {
                    // Ticks every second; after the cap, the largest start value is 3599999 s,
                    // which formats as 999:59:59.
                    timers[position] = new CountDownTimer(item.validUntil * 1000, 1000) {

                        @Override public void onTick(long millisUntilFinished) {
                            // For example, 3725000 ms gives 3725 s, which is 1 h, 2 min and 5 s
                            // and formats as "01:02:05".
                            long seconds = millisUntilFinished / 1000;

                            long hours = seconds / 3600;
                            long minutes = (seconds % 3600) / 60;
                            seconds = seconds % 60;

                            String timeLeft = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                            // Looks up the holder that shows this position now; it is null when
                            // the cell is off screen, and that tick is skipped.
                            ItemViewHolder shown = (ItemViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                            if (shown != null) shown.timer.setText(timeLeft);
                            Logger.d(">>>>", timeLeft);
                        }

                        @Override public void onFinish() {
                            // INVISIBLE keeps the timer's space in the cell, while the no-timer
                            // case uses GONE, as a later bind of this item now does.
                            item.validUntil = 0;
                            ItemViewHolder shown = (ItemViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                            if (shown != null) shown.timerLayout.setVisibility(View.INVISIBLE);

                        }
                    };
                    // Runs until `onFinish` or until `onDestroy` cancels it.
                    timers[position].start();
                }
            } else {
                holder.timerLayout.setVisibility(View.GONE);
            }

            //Quantity
            if(item.quantity > 0){
                holder.quantityLayout.setVisibility(View.VISIBLE);
                // Appending "" turns the int into text; `setText(int)` would treat the number as a
                // string resource id.
                holder.quantity.setText(item.quantity + "");
            } else {
                holder.quantityLayout.setVisibility(View.GONE);
            }

            //Stock
            setVisibleFlag(holder.counter, !(item.stock == null || item.stock.equals("0")));
            // A null or "0" stock hides the counter, but the text is still set, so the view stays
            // in step with the item.
            holder.counter.setText(item.stock);



            //Description or info icon
            setVisibleIfNotEmpty(holder.infoIcon, item.description);
            // The lambda captures this bind's item and holder, so a recycled holder gets a fresh
            // listener on each bind.
            holder.infoIcon.setOnClickListener(v -> showPopup(item, holder, v));
        }

        private void showPopup(final ItemEntity item, ItemViewHolder holder, View v) {
            // The popup is one view in the activity layout, shared by every cell; each call
            // overwrites its title, text and image.
            final View popupView = findViewById(R.id.popup);
            popupView.setVisibility(View.VISIBLE);
            // A tap anywhere on the popup hides it again.
            popupView.setOnClickListener(v1 -> hide(popupView, v1));

            setTextById(R.id.popup_title, item.itemName);


            AutoResizeTextView popupText = findViewById(R.id.popup_text);
            popupText.setText(item.description);
            // Posted so the line count is read after the text has been laid out; before layout it
            // is not yet known.
            popupText.post(() -> clearPaddingIfMultiline(popupText));

            ImageView image = findViewById(R.id.image);
            if (holder.imageResId != 0){
                image.setImageResource(holder.imageResId);

            } else {
                // `fit()` waits until the ImageView has a size and then scales the picture to it.
                Picasso.with(self).load(item.icon).fit().into(image);
            }
        }

        //ToDO move to utils?
        private void hide(View view, View ignoredView) {
            view.setVisibility(View.INVISIBLE);
        }

        //ToDO move to utils?
        private void clearPaddingIfMultiline(AutoResizeTextView tv) {
            // Text longer than six lines loses all padding, which leaves it more room inside the
            // popup.
            if (tv.getLineCount() > 6) {
                tv.setPadding(0, 0, 0, 0);
            }
        }

        @Override
        public int getItemCount() {
            // Reads the adapter's list, which is the same instance as the activity's `items`.
            return items.size();
        }

    }

    @Override
    protected void onDestroy() {

        //timers
        for(int i = 0; i < timers.length; i++){
            if(timers[i] != null){
                timers[i].cancel();
                timers[i] = null;
            }
        }

        super.onDestroy();
    }
}
