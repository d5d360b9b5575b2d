/*
 * Shows a horizontal strip of products and starts their purchase. startShop fetches the product
 * list from the server, then opens the shop with the list and an optional money type to scroll to.
 * A cell click either starts a store purchase through PurchaseManager for "iap" products or, for
 * "internal" products, opens a yes/no popup with request code 14. A confirmed popup sends
 * ProductsPurchaseRequest, and its response is passed to MapActivity. PurchaseManager is created
 * in the constructor, set up in onCreate and destroyed in onDestroy, and it sees every activity
 * result before this class does.
 */
package io.takers.android.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.takers.android.R;
import io.takers.android.adapters.AvatarLoader;
import io.takers.android.connectivity.ProductsPurchaseRequest;
import io.takers.android.connectivity.ProductsRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.customviews.AutoResizeTextView;
import io.takers.android.globals.AppUtils;
import io.takers.android.inAppBilling.PurchaseManager;
import io.takers.android.inAppBilling.PurchaseReceiver;
import io.takers.android.parseJsonEntities.requestReplyEntities.ProductEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.ProductsArray;
import io.takers.android.parseJsonEntities.requestReplyEntities.PurchaseResponseEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.ui.activities.base.BaseActivity;

import util.logging.Logger;

import java.util.Currency;
import java.util.List;

/*
	The class represents list of Products that the player can buy
	List of Products is provided by ProductsRequest
 */

public class ShopActivity extends BaseActivity implements PurchaseReceiver.PurchasesUpdatedListener
{
	/**
	 * Shows progress and requests the product list. The shop opens only from the success listener,
	 * and its onCreate calls stopConnection. The entity is cast to ProductsArray, which the shop
	 * reads back from the Serializable extra.
	 */
	public static void startShop(final Activity activity, final String whatToBuy)
	{
		AppUtils.showProgressDefault(activity);
		new ProductsRequest(new ServerSuccessListener()
        {
			@Override
			public void onSuccessResponse(String response, JsonEntity jsonEntity, int requestId)
			{
				launchShop(response, (ProductsArray) jsonEntity, requestId);
			}

			public void launchShop(String response, ProductsArray entity, int requestId)
            {
                // CLEAR_TOP removes any activities above an existing ShopActivity in the task
                // before the new list is shown.
                activity.startActivity(new Intent(activity, ShopActivity.class)
                        .putExtra("extra_products_array", entity)
                        .putExtra("extra_what_to_buy", whatToBuy)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				// Close the not enough popup that opened the shop
				if (activity instanceof PopupNotEnoughActivity) { activity.finish(); }
            }
        }, null).execute(activity);
    }

    // == Fields == //
	public PurchaseManager billingManager;
	/**
	 * Products in server order; an adapter position is an index into this list.
	 */
	RecyclerView productList;
	String whatToBuy;
	List<ProductEntity> products;

	// == Lifecycle events == //
	public ShopActivity()
	{
		// Built at construction so that billingManager exists before onCreate calls setUp.
		billingManager =  new PurchaseManager();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);

		// Ends the waiting state that startShop began while the product list was loading.
		this.stopConnection();

		// Initiate the store
		this.billingManager.setUp(this);

		// Setup the production list display
		this.products =	((ProductsArray) getIntent().getSerializableExtra("extra_products_array")).products;
		// A grid with one span laid out horizontally gives a single row of cells that scrolls
		// sideways.
		this.productList = findViewById(R.id.recycler_view);
		this.productList.setHasFixedSize(true);
		this.productList.setLayoutManager(new GridLayoutManager(self, 1, GridLayoutManager.HORIZONTAL, false));

		ProductAdapter productAdapter = new ProductAdapter(self);
		this.productList.setAdapter(productAdapter);

		// Runs after the adapter is attached so that the positions exist.
		this.scrollToSelectedProduct();
	}

	/**
	 * Scrolls to the first product whose productMoneyType equals the requested type; for example,
	 * "gem" with products [coin, gem, gem] scrolls to index 1. An empty extra or no match leaves
	 * the list at the start.
	 */
	private void scrollToSelectedProduct()
	{
		this.whatToBuy = getIntent().getStringExtra("extra_what_to_buy");

		if (!AppUtils.isEmpty(this.whatToBuy))
		{
			for (int i = 0; i < this.products.size(); i++)
			{
				if (this.products.get(i).productMoneyType.equals(this.whatToBuy))
				{
					this.productList.scrollToPosition(i);
					return;
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the billing manager together with the activity that owns it.
		this.billingManager.destroy();
	}
	/**
	 * Called by PurchaseReceiver when purchases change, which triggers a new inventory query.
	 */
	@Override
	public void onPurchasesUpdated()
	{
		Logger.log("Takers", "Received broadcast notification. Querying inventory.");
		this.billingManager.queryInventory();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// handleActivityResult returns true when the billing flow has consumed the result. Only
		// results it declines are handled below.
		Logger.log("Takers", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Pass on the activity result to the helper for handling
		if (!this.billingManager.handleActivityResult(requestCode, resultCode, data))
		{
			// Not handled by the billing helper, so handle it here
			super.onActivityResult(requestCode, resultCode, data);

			// 14 is the code the internal-product click gives the yes/no popup, and RESULT_OK is
			// its confirmation. The product id is read from the returned data under the same key
			// the click put into the popup's intent.
			if (resultCode == RESULT_OK && requestCode == 14)
			{
				new ProductsPurchaseRequest(new ServerSuccessListener()
				{
                    @Override
                    public void onSuccessResponse(String requestTag, JsonEntity jsonEntity, int requestCode)
                    {
                        onPurchaseSuccess(requestTag, (PurchaseResponseEntity) jsonEntity, requestCode);
                    }
                    public void onPurchaseSuccess(String requestTag, PurchaseResponseEntity entity, int requestCode)
                    {
                        // When the server confirms, the response goes to MapActivity, CLEAR_TOP
                        // drops the screens above it, and the shop closes.
                        startActivity(new Intent(self, MapActivity.class)
                                .putExtra("extra_purchase_response_entity", entity)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                }, null).setProductId(data.getStringExtra("extra_product_id")).execute(self);
			}
		}
		else
			Logger.log("Takers", "onActivityResult handled by IABUtil.");
	}

	// == Viewholder == //
	class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public AutoResizeTextView quantityText;
		public TextView titleText;
		public AutoResizeTextView priceText;
		public ImageView productImage;
		public ImageView productIcon;
		public ImageView priceIcon;
		public ImageView priceButton;
		public int iconResourceId;

		/**
		 * The whole cell is the click target, so a tap anywhere on it buys.
		 */
		public ProductViewHolder(View view)
		{
			super(view);
			view.setOnClickListener(this);

			this.quantityText = view.findViewById(R.id.product_quantity);
			this.titleText = view.findViewById(R.id.title);
			this.priceText = view.findViewById(R.id.price_quantity);
			this.productImage = view.findViewById(R.id.image_view);
			this.productIcon = view.findViewById(R.id.product_icon);
			this.priceIcon = view.findViewById(R.id.price_icon);
			this.priceButton = view.findViewById(R.id.price_button);
		}

		/**
		 * getPosition gives this holder's adapter position, which indexes products. Types other
		 * than "iap" and "internal" do nothing.
		 */
		@Override
		public void onClick(View button)
		{
			ProductEntity product = products.get(getPosition());

			if (product.productType.equals("iap"))
			{
				// Launch purchase flow
				billingManager.launchPurchaseFlow(self, product.googleSku);
			}
			else if (product.productType.equals("internal"))
			{
				// Fills the confirmation with the formatted quantity and the product name. The
				// price is cut to an int before formatting, so 4.99 becomes 4.
				String productName = getString(product.getProductNameId());
				String what;
				what = String.format(getString(R.string.purchase_confirmation), AppUtils.formatInt(product.quantity), productName);
				startActivityForResult(new Intent(self, PopupYesNoActivity.class)
				                               .putExtra("extra_product_id", product.productId)
				                               .putExtra("extra_icon_id", product.getMoneyIconId())
				                               .putExtra("extra_price", AppUtils.formatInt((int) product.price))
				                               .putExtra("extra_string", what),
						14);
			}
		}
	}

	// == Adapter == //
	class ProductAdapter extends RecyclerView.Adapter
	{
		private Context context;

		@Override // RecyclerView.Adapter
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { bindProduct((ProductViewHolder) holder, position); }
		@Override // RecyclerView.Adapter
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) { return createProductViewHolder(parent, i); }

		public ProductAdapter(Context context) { this.context = context; }
		public ProductViewHolder createProductViewHolder(ViewGroup parent, int viewType)
		{
			View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_shop_cell, null);
			return new ProductViewHolder(cell);
		}

		/**
		 * Visibility of each optional view is set in both branches so a reused holder does not
		 * keep state from an earlier product.
		 */
		public void bindProduct(ProductViewHolder holder, int position)
		{
			ProductEntity product = products.get(position);

			holder.titleText.setText(product.name);

			// Show the quantity if there is one
			if (product.quantity != 0)
			{
				holder.quantityText.setVisibility(View.VISIBLE);
				holder.quantityText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				holder.quantityText.setText(AppUtils.formatInt(product.quantity));
			}
			else holder.quantityText.setVisibility(View.GONE);

			// Setup icon shown next to the quantity
			if (AppUtils.isEmpty(product.productMoneyType)) holder.productIcon.setVisibility(View.GONE);
			else
			{
				holder.productIcon.setVisibility(View.VISIBLE);
				// Only coin, gem and energy set an icon and a color; any other value leaves those
				// views as they were.
				switch (product.productMoneyType)
				{
					case "coin":
						holder.productIcon.setImageResource(R.drawable.coins);
						holder.quantityText.setTextColor(getColorRes(R.color.color_coins));
						break;
					case "gem":
						holder.productIcon.setImageResource(R.drawable.gems);
						holder.quantityText.setTextColor(getColorRes(R.color.color_gems));
						break;
					case "energy":
						holder.productIcon.setImageResource(R.drawable.energy);
						holder.quantityText.setTextColor(getColorRes(R.color.color_energy));
						break;
				}
			}

			// Setup cost text field dependent on the price money type
			holder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			// An empty priceMoneyType marks a real-money price. The currency code's symbol is
			// joined to the raw price; for example, "USD" with 0.99 gives the locale's USD symbol
			// followed by 0.99.
			if (AppUtils.isEmpty(product.priceMoneyType))
			{
				holder.priceIcon.setVisibility(View.GONE);
				holder.priceButton.setImageResource(R.drawable.currency_button_xml);

				if (!AppUtils.isEmpty(product.currencyCode))
				{
					String price = Currency.getInstance(product.currencyCode).getSymbol() + product.price;
					holder.priceText.setText(price);
					holder.priceText.setTextColor(getColorRes(R.color.color_money));
				}
			}
			else
			{
				// In-game prices are cut to an int and coloured by currency, with the matching
				// small icon and button.
				holder.priceText.setText(AppUtils.formatInt((int) product.price));
				holder.priceIcon.setVisibility(View.VISIBLE);

				switch (product.priceMoneyType)
				{
					case "coin":
						holder.priceIcon.setImageResource(R.drawable.small_coin);
						holder.priceButton.setImageResource(R.drawable.coin_button_xml);
						holder.priceText.setTextColor(getColorRes(R.color.color_coins));
						break;
					case "gem":
						holder.priceIcon.setImageResource(R.drawable.small_gem);
						holder.priceButton.setImageResource(R.drawable.gem_button_xml);
						holder.priceText.setTextColor(getColorRes(R.color.color_gems));
						break;
					case "energy":
						holder.priceIcon.setImageResource(R.drawable.small_energy);
						holder.priceButton.setImageResource(R.drawable.energy_button_xml);
						holder.priceText.setTextColor(getColorRes(R.color.color_energy));
						break;
				}
			}

			// Setup product image dependent on product code
			holder.iconResourceId = getDrawableId(product.code);
			// If there is no local resource then load the product's image
			if (holder.iconResourceId != 0) holder.productImage.setImageResource(holder.iconResourceId);
			else
			{
				// Cleared first so a reused cell does not show the previous product's image while
				// the remote one loads. A drawable id of 0 means there is no local resource.
				holder.productImage.setImageDrawable(null);
				AvatarLoader.loadAvatar(holder.productImage, product.image, false);
			}
		}

		/**
		 * The count comes from the same list that bindProduct and onClick index.
		 */
		@Override // RecyclerView.Adapter
		public int getItemCount() { return products.size(); }
	}
}
