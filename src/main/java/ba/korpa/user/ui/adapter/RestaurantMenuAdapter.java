/*
 * Drives a menu list: allItems holds every row, visibleItems holds the rows shown, and each row's
 * viewType picks its layout and binding. notifyDataChanged and the search filter rebuild
 * visibleItems. The first uses all rows or, in category view, only category rows and the slider;
 * the second uses food rows matching a word prefix. Binding a food row reads that food's stored
 * cart entry for the current restaurant, falling back to the menu data, and its quantity picks add
 * or plus/minus controls. Clicks go to the OnItemClickListener as positions, but only while the
 * open flag and the item's status allow ordering.
 */
package ba.korpa.user.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.ImageLoader;
import ba.korpa.user.Common.SessionManager;
import ba.korpa.user.Common.app.App;
import ba.korpa.user.Common.callBacks.OnItemClickListener;
import ba.korpa.user.Common.customViews.VerticalTextView;
import ba.korpa.user.Common.localDb.FoodItemDb;
import ba.korpa.user.Common.localDb.FoodItemDbDao;
import ba.korpa.user.Models.FinalFoodList;
import ba.korpa.user.R;
import ba.korpa.user.ui.GalleryActivity;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Also serves as the click target of the horizontal slider, which reports food ids back through
 * onHorizontalItemClick.
 */
@SuppressWarnings("ALL")
public class RestaurantMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements Filterable, HorizontalFoodListAdapter.OnHorizontalItemClickListener {

  public static final String TAG = "RestaurantMenuAdapter";
  /**
   * Ends at the equals sign because loadSelectedFoodItem appends a ? placeholder and binds the
   * food id as a query argument instead of concatenating it.
   */
  public static final String FOOD_ITEM_QUERY =
      "SELECT * FROM FoodItemDb WHERE "
          + FoodItemDbDao.Properties.Food_id.columnName
          + "=";
  /**
   * Used here only to save the menu language picked in the language header.
   */
  public final SessionManager sessionManager;
  /**
   * Starts true. When false, rows are dimmed to 25% and card clicks show an unavailable toast
   * instead of ordering. Changing it through setIsOpen does not rebind anything by itself.
   */
  public boolean isOpen = true;
  /**
   * This is the caller's list, kept by reference, so rows it adds or removes show up at the next
   * notifyDataChanged or filter pass; the language header also removes its first row.
   */
  public final ArrayList<FinalFoodList> allItems;
  /**
   * Backs getItemCount, getItemViewType and binding, so every adapter position is an index into
   * this list, not into allItems.
   */
  public final ArrayList<FinalFoodList> visibleItems;
  public final Activity activity;
  public final OnItemClickListener listener;
  /**
   * Scratch result of the latest loadSelectedFoodItem call, overwritten on every food-row bind and
   * slider click; read it right after the load, before another bind replaces it.
   */
  public FoodItemDb selectedFoodItem;

  /**
   * True after a non-empty search was published; it makes getItemAtPosition read visibleItems even
   * in category view.
   */
  public boolean filtering;
  public Filter filter;
  /**
   * Can only be true when isMarket was set first; see setCategoryView.
   */
  public boolean categoryView;
  public boolean isMarket;
  public HorizontalFoodListAdapter horizontalAdapter;
  public LinearLayoutManager horizontalLayoutManager;
  /**
   * Set by refreshHorizontalItems and cleared on the next bind of the slider row, which then swaps
   * in that row's horizontal items.
   */
  public boolean needsHorizontalRefresh;

  public RestaurantMenuAdapter(
      Activity activity, ArrayList<FinalFoodList> items, OnItemClickListener listener) {
    this.allItems = items;
    this.visibleItems = new ArrayList<>();
    this.activity = activity;
    this.listener = listener;
    sessionManager = new SessionManager(activity);
  }

  /**
   * These static accessors let AddClickListener and AddAnimationTask reach adapter state through
   * the adapter reference they hold.
   */
  public static Activity getActivity(RestaurantMenuAdapter adapter) {
    return adapter.activity;
  }

  public static ArrayList<FinalFoodList> getVisibleItems(RestaurantMenuAdapter adapter) {
    return adapter.visibleItems;
  }

  public static boolean isOpen(RestaurantMenuAdapter adapter) {
    return adapter.isOpen;
  }

  public static OnItemClickListener getListener(RestaurantMenuAdapter adapter) {
    return adapter.listener;
  }

  @Override
  public Filter getFilter() {
    // Created lazily once and reused for every search.
    if (filter == null) filter = new VendorMenuFilter();
    return filter;
  }

  /**
   * In unfiltered category view the position is looked up in allItems without a bounds check.
   * Otherwise it indexes visibleItems and returns null when out of range, e.g. position 5 while a
   * search shows 3 rows.
   */
  public FinalFoodList getItemAtPosition(int position) {
    ArrayList<FinalFoodList> list;
    if (categoryView && !filtering) {
      list = allItems;
    } else {
      if (visibleItems.size() <= position) {
        return null;
      }
      list = visibleItems;
    }
    return list.get(position);
  }

  @Override
  public int getItemCount() {
    return visibleItems != null ? visibleItems.size() : 0;
  }

  @Override
  public int getItemViewType(int position) {
    // Row types: 0 category title, 1 food item, 2 empty space, 3 language header, 4 info header, 5
    // info action text, 6 horizontal slider, 7 category row.
    return visibleItems.get(position).getViewType();
  }

  /**
   * Fills selectedFoodItem with the local cart entry for this food, or with an entry built from
   * the menu row when none exists for the current restaurant.
   */
  public final void loadSelectedFoodItem(FinalFoodList finalFoodList) {

    // Rows are matched by food id only; the restaurant check happens in the loop below.
    Cursor cursor =
        App.getInstance()
            .getmDaoSession()
            .getFoodItemDbDao()
            .getDatabase()
            .rawQuery(
                FOOD_ITEM_QUERY + "?",
                new String[] {String.valueOf(finalFoodList.getFood_id())});

    List<FoodItemDb> list = new ArrayList<>();
    // Column indexes are resolved once before iterating instead of once per row.
    int index_restuarnt_id = cursor.getColumnIndex(FoodItemDbDao.Properties.Restaurant_id.columnName);
    int index_food_id = cursor.getColumnIndex(FoodItemDbDao.Properties.Food_id.columnName);
    int index_food_cost = cursor.getColumnIndex(FoodItemDbDao.Properties.Food_cost.columnName);
    int index_food_name = cursor.getColumnIndex(FoodItemDbDao.Properties.Food_name.columnName);
    int index_food_qty = cursor.getColumnIndex(FoodItemDbDao.Properties.Food_qty.columnName);
    int index_food_type = cursor.getColumnIndex(FoodItemDbDao.Properties.Food_type.columnName);
    int index_food_desc = cursor.getColumnIndex(FoodItemDbDao.Properties.Food_desc.columnName);
    int index_food_tax = cursor.getColumnIndex(FoodItemDbDao.Properties.Food_tax.columnName);
    int index_food_status = cursor.getColumnIndex(FoodItemDbDao.Properties.Food_status.columnName);
    try {
      if (cursor.moveToFirst()) {
        do {

          String restId = cursor.getString(index_restuarnt_id);
          // Entries saved under another restaurant are skipped, e.g. food id 12 stored for
          // restaurants A and B yields only A's row when CONST.restaurant_id is A.
          if(CONST.restaurant_id.equals(restId)) {
            String food_id = cursor.getString(index_food_id);
            String food_name = cursor.getString(index_food_name);
            String food_desc = cursor.getString(index_food_desc);
            // Every column is read as a string and parsed, so a malformed value throws into the
            // catch below and ends the scan with the rows collected so far.
            double food_cost = Double.parseDouble(cursor.getString(index_food_cost));
            int food_qty = Integer.parseInt(cursor.getString(index_food_qty));
            int food_type = Integer.parseInt(cursor.getString(index_food_type));
            double food_tax = Double.parseDouble(cursor.getString(index_food_tax));
            int food_status = Integer.parseInt(cursor.getString(index_food_status));
            list.add(
                    new FoodItemDb(
                            restId,
                            food_id,
                            food_qty,
                            food_name,
                            food_type,
                            food_cost,
                            food_desc,
                            food_tax,
                            food_status));
          }
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      // Failures are reported, not rethrown, so binding continues with whatever rows were read or
      // with the menu-data fallback.
      FirebaseCrashlytics.getInstance().recordException(e);
      e.printStackTrace();
    } finally {
      // Closed on every path, including after a parse failure.
      cursor.close();
    }

    if (list.size() > 0) {
      // When several rows match, the loop leaves the last one selected.
      for (FoodItemDb foodItemdb : list) {
        selectedFoodItem = foodItemdb;
      }
    } else {
      selectedFoodItem = null;
    }

    // Not stored locally yet: build the item from the menu data
    if (selectedFoodItem == null) {
      // Quantity comes from the menu row's item count, and the price string is parsed, e.g. "4.50"
      // gives a cost of 4.5. A non-numeric price throws NumberFormatException, which this method
      // does not catch.
      selectedFoodItem = new FoodItemDb();
      selectedFoodItem.setFood_cost(Double.parseDouble(finalFoodList.getPrice()));
      selectedFoodItem.setFood_id(finalFoodList.getFood_id());
      selectedFoodItem.setFood_name(finalFoodList.getName());
      selectedFoodItem.setFood_qty(finalFoodList.getItem_count());
      selectedFoodItem.setFood_type(finalFoodList.getIs_veg());
      selectedFoodItem.setFood_desc(finalFoodList.getDescription());
      selectedFoodItem.setFood_tax(finalFoodList.getItem_tax());
      selectedFoodItem.setFood_status(finalFoodList.getStatus());
      selectedFoodItem.setRestaurant_id(CONST.restaurant_id);
    }
  }

  /**
   * Rebuilds visibleItems from allItems and redraws everything; e.g. row types [6, 0, 1, 7, 0, 1]
   * show as [6, 7] in category view and unchanged otherwise.
   */
  public void notifyDataChanged() {
    visibleItems.clear();
    if (categoryView) {
      for (FinalFoodList item : allItems) {
        if (item.getViewType() == 7 || item.getViewType() == 6) {
          visibleItems.add(item);
        }
      }
    } else {
      visibleItems.addAll(allItems);
    }
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
    // Binding reads visibleItems, so position is the shown position, and the click handlers below
    // report that same position.
    final FinalFoodList finalFoodList = visibleItems.get(position);
    switch (finalFoodList.getViewType()) {
      case 3: // language header
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.button1.setOnClickListener(
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    // Both removals assume the language header is the first row of both allItems
                    // and visibleItems. Each button dismisses the header and stores the chosen
                    // menu language; this one stores the app language.
                    allItems.remove(0);
                    visibleItems.remove(0);
                    sessionManager.setMenuLanguage(CONST.appLanguage);
                    notifyDataSetChanged();
                  }
                });
        headerHolder.button2.setOnClickListener(
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    allItems.remove(0);
                    visibleItems.remove(0);
                    // Same dismissal, but this one stores English as the menu language.
                    sessionManager.setMenuLanguage("en");
                    notifyDataSetChanged();
                  }
                });
        break;
      case 4: // info header
        InfoViewHolder infoHolder = (InfoViewHolder) holder;
        infoHolder.messageTxt.setText(finalFoodList.getDescription());
        break;
      case 5: // info action text
        InfoViewHolder infoActionHolder = (InfoViewHolder) holder;
        infoActionHolder.messageTxt.setText(finalFoodList.getDescription());
        break;
      case 0: // category title
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        categoryViewHolder.nameTxt.setText(finalFoodList.getCategoryName());
        // Category titles fade to 25% opacity while closed, matching closed food cards.
        categoryViewHolder.nameTxt.setAlpha(isOpen?1:0.25f);
        break;
      case 7: // category row
        CategoryItemViewHolder categoryItemViewHolder = (CategoryItemViewHolder) holder;
        categoryItemViewHolder.nameTxt.setText(finalFoodList.getCategoryName());
        categoryItemViewHolder.nameTxt.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Reports the visible position, which in category view indexes the reduced list of
            // category rows and the slider.
            listener.onCategoryClick(position);
          }
        });
        break;
      case 6: // horizontal slider
        // The slider's adapter is built on its first bind and kept afterwards, so the open flag
        // and the title opacity are captured only then. Later binds change nothing unless
        // refreshHorizontalItems was called.
        if (horizontalAdapter == null) {
          HorizontalSliderViewHolder sliderVH = (HorizontalSliderViewHolder) holder;
          horizontalLayoutManager = new LinearLayoutManager(sliderVH.titleTxt.getContext());
          horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
          horizontalAdapter =
              new HorizontalFoodListAdapter(
                  sliderVH.titleTxt.getContext(), finalFoodList.getHorizontalItems(), isOpen, this);
          sliderVH.recycler.setLayoutManager(horizontalLayoutManager);
          sliderVH.recycler.setAdapter(horizontalAdapter);
          // Replaces the placeholder shimmer with the real list.
          sliderVH.recycler.hideShimmerAdapter();

          sliderVH.titleTxt.setText(finalFoodList.getDescription());
          sliderVH.titleTxt.setAlpha(isOpen?1:0.25f);
          needsHorizontalRefresh = false;
        } else if (needsHorizontalRefresh) {
          HorizontalSliderViewHolder sliderVH = (HorizontalSliderViewHolder) holder;
          sliderVH.titleTxt.setText(finalFoodList.getDescription());
          horizontalAdapter.setFoodList(finalFoodList.getHorizontalItems());
          horizontalAdapter.notifyDataSetChanged();
          horizontalLayoutManager.scrollToPosition(0);
          needsHorizontalRefresh = false;
        }
        break;

      case 1: // food item
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // Loads this food's cart entry; boundFoodItem pins it so the click handlers created here
        // keep this row's entry after later binds overwrite selectedFoodItem.
        loadSelectedFoodItem(finalFoodList);
        final FoodItemDb boundFoodItem = selectedFoodItem;

        itemViewHolder.nameTxt.setText(finalFoodList.getName());
        // The price shown is the stored cost when a cart entry exists, otherwise the menu price,
        // formatted and followed by the currency.
        itemViewHolder.amountTxt.setText(
            String.format(
                "%s %s",
                CommonFunctions.getFormattedPrice(selectedFoodItem.getFood_cost()),
                CONST.currency));
        itemViewHolder.descTxt.setText(finalFoodList.getDescription());

        if (finalFoodList.getIs_on_sale() == 0) {
          itemViewHolder.oldPriceTxt.setVisibility(View.GONE);
        } else {
          itemViewHolder.oldPriceTxt.setVisibility(View.VISIBLE);
          itemViewHolder.oldPriceTxt.setText(
              String.format("%s %s", finalFoodList.getOld_price(), CONST.currency));
          // ORs in the strike-through flag so the other paint flags stay as they were.
          itemViewHolder.oldPriceTxt.setPaintFlags(
              itemViewHolder.oldPriceTxt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        itemViewHolder.vegIcon.setVisibility(finalFoodList.getIs_veg() == 0 ? View.GONE : View.VISIBLE);
        itemViewHolder.glutenFreeIcon.setVisibility(finalFoodList.getIs_gluten_free() == 0 ? View.GONE : View.VISIBLE);
        itemViewHolder.onSaleIcon.setVisibility(finalFoodList.getIs_on_sale() == 0 ? View.GONE : View.VISIBLE);

        // A row is orderable only while the adapter is open and the row's status is non-zero. A
        // card click then adds the item when the quantity is 0, and otherwise increments from the
        // current quantity.
        if (isOpen && visibleItems.get(position).getStatus() != 0) {
          itemViewHolder.cardView.setAlpha(1);
          itemViewHolder.cardView.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  if (boundFoodItem.getFood_qty() == 0) {
                    listener.onAddClickCallBack(position);
                  } else {
                    listener.onPlusClickCallBack(position, boundFoodItem.getFood_qty());
                  }
                }
              });
        } else {
          itemViewHolder.cardView.setAlpha(0.25f);
          itemViewHolder.cardView.setOnClickListener(
                  new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      if (!activity.isDestroyed()) {
                        CommonFunctions.shortToast(
                                activity, activity.getString(R.string.label_currently_unavailable));
                      }
                    }
                  });
        }

        // Rows with an image show the image card in place of the plain plus button.
        if (!TextUtils.isEmpty(finalFoodList.getImage())) {

          ImageLoader.load(itemViewHolder.addRestImg, finalFoodList.getImage());
          itemViewHolder.addImg.setVisibility(View.GONE);
          itemViewHolder.addRestImgCard.setVisibility(View.VISIBLE);
          if (isOpen && visibleItems.get(position).getStatus() != 0) {
            // With items in the cart, the quantity controls replace the image card. With none, the
            // image card stays and tapping it reports an image click.
            if (selectedFoodItem.getFood_qty() > 0) {

              itemViewHolder.addLayout.setVisibility(View.VISIBLE);
              itemViewHolder.qtyLayout.setVisibility(View.VISIBLE);
              itemViewHolder.qtyTxt.setText("" + selectedFoodItem.getFood_qty());
              itemViewHolder.addRestImgCard.setVisibility(View.GONE);

            } else {
              // INVISIBLE rather than GONE keeps the add area's space in the layout.
              itemViewHolder.addLayout.setVisibility(View.INVISIBLE);
              itemViewHolder.qtyLayout.setVisibility(View.GONE);
              itemViewHolder.qtyTxt.setText("" + selectedFoodItem.getFood_qty());
              itemViewHolder.addRestImgCard.setVisibility(View.VISIBLE);
              itemViewHolder.addRestImgCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  listener.onFoodImageClicked(position);
                }
              });
            }
          } else {
            // Not orderable: the add area is hidden, and tapping the image opens it in the gallery
            // instead.
            itemViewHolder.addLayout.setVisibility(View.INVISIBLE);
            itemViewHolder.addRestImgCard.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                GalleryActivity.showGallery(activity, finalFoodList.getImage(), finalFoodList.getName());
              }
            });

          }
        } else {
          itemViewHolder.addLayout.setVisibility(View.VISIBLE);
          itemViewHolder.addRestImgCard.setVisibility(View.GONE);
          // Unlike the image branch, this gate reads the status of the loaded cart entry, which is
          // the stored status when one exists rather than the menu row's status.
          if (isOpen && selectedFoodItem.getFood_status() != 0) {
            if (selectedFoodItem.getFood_qty() > 0) {
              itemViewHolder.addImg.setVisibility(View.GONE);
              itemViewHolder.qtyLayout.setVisibility(View.VISIBLE);
              itemViewHolder.qtyTxt.setText("" + selectedFoodItem.getFood_qty());
            } else {
              itemViewHolder.addImg.setVisibility(View.VISIBLE);
              itemViewHolder.qtyLayout.setVisibility(View.GONE);
              itemViewHolder.qtyTxt.setText("" + selectedFoodItem.getFood_qty());
            }
          } else {
            itemViewHolder.addImg.setVisibility(View.VISIBLE);
            // Not orderable: the button is shown with a gray plus and no quantity controls.
            itemViewHolder.addImg.setImageDrawable(
                ContextCompat.getDrawable(activity, R.drawable.ic_plus_gray));
            itemViewHolder.qtyLayout.setVisibility(View.GONE);
          }

          // Set in every no-image case; AddClickListener itself re-checks the open flag and the
          // row status before acting.
          itemViewHolder.addImg.setOnClickListener(new AddClickListener(this, position, holder));
        }
        itemViewHolder.qtyPlusImg.setOnClickListener(
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    // Sends the quantity captured at bind time, not a freshly loaded one.
                    listener.onPlusClickCallBack(position, boundFoodItem.getFood_qty());
                  }
                });

        itemViewHolder.qtyMinusImg.setOnClickListener(
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    listener.onMinusClickCallBack(position);
                  }
                });

        // Only a value of exactly 1 shows the known-for label.
        itemViewHolder.knownForTxt.setVisibility(finalFoodList.getKnownFor() == 1 ? View.VISIBLE : View.GONE);
        break;
      case 2: // empty space
        break;
    }
  }

  @Override
  @NonNull
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view;

    // Each row type maps to one layout; the info header and the info action text share
    // InfoViewHolder with different layouts.
    switch (viewType) {
      case 3:
        view =
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_language_header, parent, false);
        return new HeaderViewHolder(view);
      case 4:
        view =
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_info_header, parent, false);
        return new InfoViewHolder(view);
      case 5:
        view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_info_action_text, parent, false);
        return new InfoViewHolder(view);
      case 0:
        view =
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(view);
      case 7:
        view =
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category_menu, parent, false);
        return new CategoryItemViewHolder(view);
      case 6:
        view =
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_restaurant_menu_slider, parent, false);
        return new HorizontalSliderViewHolder(view);
      case 1:
        view =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recomended, parent, false);
        return new ItemViewHolder(view);
      case 2:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_empty_space, parent, false);
        return new EmptySpaceViewHolder(view);
    }

    return null;
  }

  /**
   * Resolves a slider click by food id against allItems, so the position passed on is the item's
   * index in allItems, not a shown position. For example, id "42" at allItems index 9 with no cart
   * entry triggers onAddClickCallBack(9). Only the first match is used, and an unknown id does
   * nothing.
   */
  @Override
  public void onHorizontalItemClick(final String id) {
    for (final FinalFoodList finalFoodList : allItems) {
      if (id.equals(finalFoodList.getFood_id())) {
        loadSelectedFoodItem(finalFoodList);
        // The menu row's status decides availability here, while the quantity comes from the
        // loaded cart entry.
        if (isOpen && finalFoodList.getStatus() != 0) {
          if (selectedFoodItem.getFood_qty() == 0) {
            listener.onAddClickCallBack(allItems.indexOf(finalFoodList));
          } else {
            listener.onPlusClickCallBack(
                allItems.indexOf(finalFoodList), selectedFoodItem.getFood_qty());
          }
        } else {
          if (!activity.isDestroyed()) {
            CommonFunctions.shortToast(activity, activity.getString(R.string.label_currently_unavailable));
          }
        }
        break;
      }
    }
  }

  /**
   * Only marks the slider stale; the new items appear once the slider row is rebound, e.g. after
   * notifyDataChanged.
   */
  public void refreshHorizontalItems() {
    needsHorizontalRefresh = true;
  }

  /**
   * Public and static so AddClickListener and AddAnimationTask can cast holders to it and reach
   * addImg.
   */
  public static class ItemViewHolder extends RecyclerView.ViewHolder {

    public final AppCompatTextView nameTxt;

    public final AppCompatTextView amountTxt;

    public final AppCompatTextView oldPriceTxt;

    public final AppCompatTextView descTxt;

    public final ImageView addImg;

    public final ImageView addRestImg;

    public final CardView addRestImgCard;

    public final ImageView vegIcon;

    public final AppCompatTextView qtyTxt;

    public final CardView cardView;

    public final LinearLayout addLayout;

    public final LinearLayout qtyLayout;

    public final ImageView qtyPlusImg;

    public final ImageView qtyMinusImg;

    public final AppCompatTextView addTxt;

    public final VerticalTextView knownForTxt;
    public final ImageView glutenFreeIcon;
    public final ImageView onSaleIcon;

    public ItemViewHolder(View itemView) {
      super(itemView);
      cardView = itemView.findViewById(R.id.item_card_view);
      addTxt = itemView.findViewById(R.id.item_add_txt);
      addImg = itemView.findViewById(R.id.item_add_img);
      qtyPlusImg = itemView.findViewById(R.id.item_qty_plus_img);
      qtyTxt = itemView.findViewById(R.id.item_qty_txt_linear);
      qtyMinusImg = itemView.findViewById(R.id.item_qty_minus_img);

      qtyLayout = itemView.findViewById(R.id.item_qty_linear);
      addLayout = itemView.findViewById(R.id.add_linear);

      nameTxt = itemView.findViewById(R.id.item_name_txt);
      amountTxt = itemView.findViewById(R.id.item_amt_txt);
      oldPriceTxt = itemView.findViewById(R.id.item_old_price_txt);

      descTxt = itemView.findViewById(R.id.item_desc_txt);
      addRestImgCard = itemView.findViewById(R.id.item_add_rest_img_card);
      addRestImg = itemView.findViewById(R.id.item_add_rest_img);
      knownForTxt = itemView.findViewById(R.id.knownForTxt);
      vegIcon = itemView.findViewById(R.id.item_veg);
      glutenFreeIcon = itemView.findViewById(R.id.item_gluten_free);
      onSaleIcon = itemView.findViewById(R.id.item_on_sale);
    }
  }

  public static class HeaderViewHolder extends RecyclerView.ViewHolder {
    public final AppCompatTextView messageTxt;
    public final AppCompatButton button1;
    public final AppCompatButton button2;

    public HeaderViewHolder(View itemView) {
      super(itemView);
      messageTxt = itemView.findViewById(R.id.message_txt);
      button1 = itemView.findViewById(R.id.button1);
      button2 = itemView.findViewById(R.id.button2);
    }
  }

  public static class InfoViewHolder extends RecyclerView.ViewHolder {
    public final AppCompatTextView messageTxt;

    public InfoViewHolder(View itemView) {
      super(itemView);
      messageTxt = itemView.findViewById(R.id.message_txt);
    }
  }

  public static class CategoryViewHolder extends RecyclerView.ViewHolder {
    public final AppCompatTextView nameTxt;
    public final LinearLayout layout;

    public CategoryViewHolder(View itemView) {
      super(itemView);
      nameTxt = itemView.findViewById(R.id.txt_category_name);
      layout = itemView.findViewById(R.id.lay_category);
    }
  }

  public static class EmptySpaceViewHolder extends RecyclerView.ViewHolder {
    public EmptySpaceViewHolder(View itemView) {
      super(itemView);
    }
  }

  public static class HorizontalSliderViewHolder extends RecyclerView.ViewHolder {
    public final AppCompatTextView titleTxt;
    public final ShimmerRecyclerView recycler;

    public HorizontalSliderViewHolder(View itemView) {
      super(itemView);
      titleTxt = itemView.findViewById(R.id.slider_title);
      recycler = itemView.findViewById(R.id.slider_recycler);
    }
  }

  public static class CategoryItemViewHolder extends RecyclerView.ViewHolder {
    public final AppCompatTextView nameTxt;

    public CategoryItemViewHolder(View itemView) {
      super(itemView);
      nameTxt = itemView.findViewById(R.id.category_name_txt);
    }
  }

  /**
   * Searches allItems; Filter runs performFiltering on a worker thread and publishResults on the
   * main thread.
   */
  @SuppressLint("NotifyDataSetChanged")
  private class VendorMenuFilter extends Filter {

    @SuppressLint("DefaultLocale")
    @Override
    public FilterResults performFiltering(CharSequence constraint) {
      // An empty query returns allItems itself as the result, so publishing it restores every row.
      String query = constraint.toString();
      ArrayList<FinalFoodList> list = new ArrayList<>();
      if (query.isEmpty()) {
        list = allItems;
      } else {
        if (allItems != null) {
          for (FinalFoodList item : allItems) {
            // Only non-null food rows (viewType 1) are searched, so headers, categories and the
            // slider drop out of any non-empty search.
            if (item==null||item.viewType!=1) continue;
            String searchData = item.getSearchData();
            // The query is passed through invalidateLatinLetters and lowercased with the root
            // locale, while searchData is compared exactly as returned.
            String normalizedQuery = CommonFunctions.invalidateLatinLetters(query).toLowerCase(Locale.ROOT);
            // Matches when the query starts the search text or follows a space, i.e. a word
            // prefix; e.g. "bur" matches "chicken burger" but "urg" does not.
            if (searchData.startsWith(normalizedQuery) || searchData.contains(String.format(" %s", normalizedQuery))) {
              list.add(item);
            }
          }
        }
      }
      FilterResults results = new FilterResults();
      results.values = list;
      return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
      // Set here, on the main thread, as the shown list changes.
      filtering = constraint.length() > 0;
      visibleItems.clear();
      // results.values is either allItems or a new list, never visibleItems, so clearing first
      // loses no rows.
      visibleItems.addAll((ArrayList<FinalFoodList>) results.values);

      // Unfiltered category view shows only the category rows and the slider, as notifyDataChanged
      if (visibleItems.size() == allItems.size() && categoryView) {
        for (FinalFoodList item : allItems) {
          if (item.viewType != 7 && item.viewType != 6) visibleItems.remove(item);
        }
      }

      notifyDataSetChanged();
    }
  }

  /**
   * Category view needs isMarket, so call setIsMarket before this; e.g. setCategoryView(true)
   * while isMarket is false leaves category view off. The change takes effect on the next
   * notifyDataChanged or filter pass.
   */
  public void setCategoryView(boolean categoryView) {
    this.categoryView = isMarket && categoryView;
  }

  public void setIsMarket(boolean isMarket) {
    this.isMarket = isMarket;
  }

  /**
   * Only stores the flag; rows already bound keep their look and click handlers until they are
   * rebound.
   */
  public void setIsOpen(boolean open) {
    isOpen = open;
  }
}
