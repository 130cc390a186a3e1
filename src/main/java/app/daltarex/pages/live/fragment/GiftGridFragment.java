/*
 * One page of the gift panel: a grid of gifts whose ids come from the arguments and are resolved
 * through GiftCache, with send buttons and balance views borrowed from the enclosing panel layout.
 * Tapping a gift makes it the pending gift. Each send, by a repeat tap or a send button, is
 * checked against free-gift stock, counted optimistically and posted to the server on a background
 * executor. On success it restarts a countdown that batches consecutive sends into one chat
 * message. GiftStock holds the remaining free quotas loaded from the live's static info, and the
 * adapter greys out exactly the gifts a send would refuse.
 */
package app.daltarex.pages.live.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.daltarex.DaltaRex;
import app.daltarex.DaltaRexResources;
import app.daltarex.service.GiftCache;
import daltarex.pages.live.MessageDispatcher;
import ycl.livecore.model.Gift;
import ycl.livecore.model.Live;
import ycl.livecore.model.network.NetworkGift;
import ycl.livecore.model.network.NetworkLive;
import ycl.livecore.widgets.dialogs.SimpleMessageDialog;

public class GiftGridFragment extends BaseAudienceFragment {
  private View rootView;
  private TextView countDownText;
  private GridView giftGrid;
  private GiftGridAdapter adapter;
  /**
   * Replaced only when the argument array is non-empty; otherwise the page shows an empty grid.
   */
  private List<Gift.GiftItem> giftItems = new ArrayList<>();
  private long liveId = 0;
  private Activity activity;
  private View earnMoreContainer;
  private View sendButton;
  private PendingGift pendingGift;
  private SimpleMessageDialog insufficientDialog;
  private View burstSendContainer;
  /**
   * Starts with empty lists, so isLimitedFree and hasRemain answer false until the live's
   * remaining-gift info arrives and replaces this stock.
   */
  private GiftStock stock = new GiftStock(new ArrayList<Live.GetStaticLiveInfoResponse.RemainGift>(), new ArrayList<Gift.GiftItem>());
  /**
   * Stays false until static live info loads, and while false every free gift is treated as
   * unsendable.
   */
  private boolean remainLoaded;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(DaltaRexResources.layout.daltarex_gift_gridview, container, false);
    giftGrid = (GridView) view.findViewById(DaltaRexResources.id.gridView);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    activity = getActivity();
    if (activity != null) {
      final Bundle arguments = getArguments();
      loadGiftItems(arguments.getLongArray("GiftPanelGIFT_ITEM_ID_LIST"));
      setLiveId(arguments.getLong("GiftPanelLIVE_ID"));
      bindViews();
    }
  }

  /**
   * Grid position i holds the item for giftList[i]. A null or empty array leaves the current list
   * in place.
   */
  private void loadGiftItems(long... giftList) {
    if (giftList != null && giftList.length > 0) {
      List<Gift.GiftItem> items = new ArrayList<>();
      for (long giftId : giftList) {
        items.add(GiftCache.getInstance().getGift(giftId));
      }
      this.giftItems = items;
    }

  }

  private void setLiveId(long liveId) {
    this.liveId = liveId;
  }

  private void bindViews() {
    // These views belong to the panel layout found on the activity, not to this page. If the panel
    // root is absent, the page is left with no adapter and no click handling.
    if (activity.findViewById(DaltaRexResources.id.gift_root_view) != null) {
      rootView = activity.findViewById(DaltaRexResources.id.gift_root_view);
      burstSendContainer = rootView.findViewById(DaltaRexResources.id.burst_send_container);
      sendButton = rootView.findViewById(DaltaRexResources.id.send_btn);
      earnMoreContainer = rootView.findViewById(DaltaRexResources.id.gift_bottombar_earn_more);
      countDownText = (TextView) rootView.findViewById(DaltaRexResources.id.text_count_down);
      // Only the page visible at this point takes over the shared send buttons here; the other
      // pages take them later through setUserVisibleHint.
      if (getUserVisibleHint()) {
        bindSendButtons();
      }
      this.adapter = new GiftGridAdapter(activity, giftItems);
      if (giftGrid != null) {
        giftGrid.setAdapter(adapter);
      }
      giftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          onGiftSelected((GridView) parent, view, position, id);
        }
      });
      // Remaining free-gift counts arrive asynchronously. Once they are present, the stock is
      // rebuilt around this page's items and the grid is redrawn so exhausted gifts turn grey.
      NetworkLive.getStaticLiveInfo(liveId).then(new PromisedTask.TaskCallback<Live.GetStaticLiveInfoResponse>() {
        @Override
        protected void onDone(Live.GetStaticLiveInfoResponse response) {
          if (response != null) {
            remainLoaded = true;
            stock = new GiftStock(response.remainGifts, giftItems);
            adapter.notifyDataSetChanged();
          }
        }
      });
    }
  }

  /**
   * The send buttons are the panel's, shared by all pages: they send the gift of the page shown.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser && rootView != null) {
      bindSendButtons();
    }
  }

  /**
   * Rebinding replaces whatever listener the previously visible page set, and burst_send gets the
   * same handler as the normal send button.
   */
  private void bindSendButtons() {
    View.OnClickListener send = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendPendingGift();
      }
    };
    sendButton.setOnClickListener(send);
    rootView.findViewById(DaltaRexResources.id.burst_send).setOnClickListener(send);
  }

  public void onGiftSelected(GridView parent, View view, int position, long id) {
    // Tapping the highlighted cell again sends another of the same gift and extends the current
    // burst. Tapping another cell starts a fresh PendingGift with zero counts and enables the send
    // button.
    if (adapter.selectedPosition == position) {
      // second click when countdown counts.
      sendGift(pendingGift);
    } else {
      pendingGift = new PendingGift(giftItems.get(position));
      sendButton.setEnabled(true);
      adapter.setSelectedPosition(position);
    }
  }

  public void sendPendingGift() {
    sendGift(pendingGift);
  }

  private void sendGift(final PendingGift pending) {
    if (pending != null) {
      // The send is refused when stock hasn't loaded and the gift is free, or when the gift is
      // limited-free with nothing left. The message shown includes the gift's limit.
      if ((!remainLoaded && pending.gift.cost == 0) || (stock.isLimitedFree(pending.gift.id) && !stock.hasRemain(pending.gift.id))) {
        this.audienceListener.showMessage(DaltaRex.getContext().getString(DaltaRexResources.string.daltarex_free_gift_exceed_limit, pending.gift.limit));
        return;
      }
      // Both counts change before the request so rapid taps see the updated stock, and onFailure
      // reverses both.
      pending.addPending();
      stock.decrementRemain(pending.gift.id);
      // react UI first before request
      FutureUtils.addCallback(requestSendGift(pending.gift.id, pending.pendingCount), new FutureCallback<Gift.SendGiftResponse>() {
        @Override
        public void onSuccess(Gift.SendGiftResponse response) {
          // A response without a remain balance is handled exactly like a failed request.
          if (response != null && response.remain != null) {
            // startCountdown increments sentCount first, so the dispatcher receives a total that
            // includes this send.
            pending.startCountdown();
            MessageDispatcher.getInstance().sendGift(String.valueOf(pending.gift.id), pending.sentCount);
            updateDiamondCount(response.remain.longValue());
            // Once the last free unit is gone, the grid is redrawn so this gift turns grey.
            if (stock.isLimitedFree(pending.gift.id) && !stock.hasRemain(pending.gift.id)) {
              // sent all stock
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  adapter.notifyDataSetChanged();
                }
              });
            }
          } else {
            onFailure(new Throwable("coin is not enough"));
          }
        }

        @Override
        public void onFailure(Throwable t) {
          pending.removePending();
          stock.incrementRemain(pending.gift.id);
          // The balance is read back from the diamond count text. The insufficient-balance dialog
          // appears only when that number is below the gift's cost.
          TextView coins = (TextView) rootView.findViewById(DaltaRexResources.id.diamond_count);
          String coinStr = String.valueOf(coins.getText());
          long coinValue = Long.parseLong(coinStr);
          if (coinValue < pending.gift.cost) {
            showInsufficientDialog();
          }
        }
      });
    }
  }

  /**
   * Runs the blocking network call on a new cached-pool executor and waits on the promise with
   * get(). The returned future therefore completes with the server response, or fails if get()
   * throws.
   */
  private ListenableFuture<Gift.SendGiftResponse> requestSendGift(final long giftId, final long pendingCount) {
    return MoreExecutors.listeningDecorator(Executors.newCachedThreadPool()).submit(new Callable<Gift.SendGiftResponse>() {
      @Override
      public Gift.SendGiftResponse call() throws Exception {
        return NetworkGift.sendGift(DaltaRex.getAccount().getToken(), giftId, liveId, pendingCount).then(new PromisedTask<Gift.SendGiftResponse, Void, Gift.SendGiftResponse>() {
          @Override
          protected Gift.SendGiftResponse run(Gift.SendGiftResponse response) {
            return response;
          }

          @Override
          protected void onError(int errorStatus) {
            super.onError(errorStatus);
            // Status 420 is reported to the audience listener as a rejected send tagged live_gift;
            // other statuses get only the default error handling.
            if (errorStatus == 420) {
              audienceListener.onSendGiftRejected("live_gift");
            }
          }
        }).get();
      }
    });
  }

  /**
   * A negative balance swaps the send button for the earn-more prompt, while zero or more keeps
   * send visible. The update is posted to the UI thread because it touches views.
   */
  private void updateDiamondCount(final long remain) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ((TextView) rootView.findViewById(DaltaRexResources.id.diamond_count)).setText(String.valueOf(remain));
        if (earnMoreContainer != null) {
          earnMoreContainer.setVisibility(remain < 0 ? View.VISIBLE : View.GONE);
        }
        if (sendButton != null) {
          sendButton.setVisibility(remain >= 0 ? View.VISIBLE : View.GONE);
        }
      }
    });
  }

  /**
   * The dialog is built once and reused; later calls only re-show it if it isn't already showing.
   * Its positive button opens the coin panel, and its negative button just closes it.
   */
  private void showInsufficientDialog() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (insufficientDialog == null) {
          SimpleMessageDialog.ButtonData negative = new SimpleMessageDialog.ButtonData
              (DaltaRex.getContext().getString(DaltaRexResources.string.daltarex_cancel), null, true, SimpleMessageDialog.ButtonData.STYLE_NEGATIVE);
          SimpleMessageDialog.ButtonData positive = new SimpleMessageDialog.ButtonData
              (DaltaRex.getContext().getString(DaltaRexResources.string.daltarex_earn_points), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  audienceListener.showCoinPanel();
                }
              }, true, SimpleMessageDialog.ButtonData.STYLE_POSITIVE);
          insufficientDialog = new SimpleMessageDialog.Builder(activity, false).setLayoutType(SimpleMessageDialog.LayoutType.LAYOUT_TYPE_VERTICAL_BUTTON).setNegativeButton(negative).setPositiveButton(positive)
              .setMessage(DaltaRex.getContext().getString(DaltaRexResources.string.daltarex_error_insufficient_balance), SimpleMessageDialog.ButtonData.STYLE_MESSAGE).build();
          insufficientDialog.show();
        } else if (!insufficientDialog.isShowing()) {
          insufficientDialog.show();
        }
      }
    });
  }

  boolean hasPendingGift() {
    return pendingGift != null;
  }

  /**
   * Tracks one selected gift's burst. pendingCount counts the sends attempted in the current burst
   * and sentCount the ones the server accepted; both reset when the countdown ends and the batch
   * message goes out.
   */
  private class PendingGift {
    final Gift.GiftItem gift;
    private long countdownMillis = 3000;
    /**
     * The handler is bound to the looper of the thread that creates the PendingGift, which is the
     * grid's click handler, so countdown ticks run there and can update countDownText.
     */
    private final Handler handler = new Handler();
    /**
     * Ticks every 100 ms and shows countdownMillis/100. Starting at 3000 it shows 30, 29 … 0; on
     * the next tick the value is -100, so the flush happens about 3.1 s after the last successful
     * send.
     */
    private final Runnable countdownTask = new Runnable() {
      @Override
      public void run() {
        if (countdownMillis < 0) {
          handler.removeCallbacks(this);
          flush();
        } else {
          countDownText.setText(String.valueOf(countdownMillis / 100));
          handler.postDelayed(this, 100);
        }
        countdownMillis = countdownMillis - 100;
      }
    };

    PendingGift(Gift.GiftItem gift) {
      this.gift = gift;
    }

    private long pendingCount;
    private long sentCount;

    synchronized void addPending() {
      pendingCount++;
    }

    synchronized void removePending() {
      pendingCount--;
    }

    /**
     * Each success resets the window to 3000 ms and cancels any queued tick before posting a new
     * one. Only one tick chain ever runs, and rapid sends keep extending the burst.
     */
    synchronized void startCountdown() {
      countdownMillis = 3000;
      handler.removeCallbacks(countdownTask);
      sentCount++;
      handler.post(countdownTask);
    }

    /**
     * Example: three accepted sends produce one message, "sent 3 " followed by the plural name,
     * while a single send uses the singular name. Nothing is sent when sentCount is zero.
     */
    synchronized void flush() {
      Log.debug("GiftGridFragment", "flush gift:" + gift.singularName + ", count:" + sentCount);
      if (sentCount > 0) {
        MessageDispatcher.getInstance().sendGiftMessage(String.format(Locale.US, "sent %d ", sentCount) +
            (sentCount > 1 ? gift.pluralName : gift.singularName));
        sentCount = 0;
        pendingCount = 0;
      }
    }

  }

  /**
   * A selectedPosition of -1 means no cell is highlighted. The list is the fragment's giftItems,
   * the same list GiftStock receives once stock loads.
   */
  class GiftGridAdapter extends BaseAdapter {
    private Context context;
    private final List<Gift.GiftItem> gifts;
    private final LayoutInflater inflater;
    private int selectedPosition = -1;

    GiftGridAdapter(Context context, List<Gift.GiftItem> gifts) {
      this.context = context;
      this.gifts = gifts;
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
      return gifts.size();
    }

    public Gift.GiftItem getGift(int position) {
      return gifts.get(position);
    }

    @Override
    public Object getItem(int position) {
      return getGift(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
      GiftItemViewHolder holder;
      if (view == null) {
        view = inflater.inflate(DaltaRexResources.layout.daltarex_view_item_gift, parent, false);
        holder = new GiftItemViewHolder();
        holder.giftImage = (ImageView) view.findViewById(DaltaRexResources.id.gift_image);
        holder.pointText = (TextView) view.findViewById(DaltaRexResources.id.gift_point);
        holder.pointIcon = (ImageView) view.findViewById(DaltaRexResources.id.gift_point_icon);
        view.setTag(holder);
      } else {
        holder = (GiftItemViewHolder) view.getTag();
      }
      view.setActivated(position == selectedPosition);
      view.setBackground(getActivity().getResources().getDrawable(DaltaRexResources.DaltaRexDrawables.daltarex_image_selector_gift));
      Gift.GiftItem gift = gifts.get(position);
      // Image, price and icon are rebound only when a recycled view last showed a different gift
      // id. A cost of 0 shows the free label and hides the point icon.
      if (gift != null && !gift.id.equals(holder.giftId)) {
        boolean isFree = gift.cost == 0;
        holder.giftImage.setImageURI(Uri.parse(gift.images.store));
        holder.pointText.setText(isFree ? getString(DaltaRexResources.string.daltarex_gift_free) : String.valueOf(gift.cost));
        holder.pointIcon.setVisibility(isFree ? View.GONE : View.VISIBLE);
        holder.giftId = gift.id;
      }
      // This is the same test sendGift uses to refuse a send. The else branch clears the filter so
      // recycled views don't stay grey.
      if (gift != null && ((!remainLoaded && gift.cost == 0) || (stock.isLimitedFree(gift.id) && !stock.hasRemain(gift.id)))) {
        int color = DaltaRex.getContext().getResources().getColor(DaltaRexResources.color.daltarex_button_background);
        holder.pointText.setTextColor(color);
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        holder.giftImage.setColorFilter(colorFilter);
        holder.pointIcon.setColorFilter(colorFilter);
      } else {
        int color = DaltaRex.getContext().getResources().getColor(DaltaRexResources.color.daltarex_text_style_l);
        holder.pointText.setTextColor(color);
        holder.giftImage.setColorFilter(0);
        holder.pointIcon.setColorFilter(0);
      }
      return view;
    }

    class GiftItemViewHolder {
      private ImageView giftImage;
      private TextView pointText;
      private ImageView pointIcon;
      private long giftId;
    }

    public void setSelectedPosition(int position) {
      this.selectedPosition = position;
      notifyDataSetChanged();
    }
  }

  /**
   * Free-gift quota bookkeeping: remainGifts comes from the live's static info and giftItems from
   * this page. Remain counts are changed in place on the response's objects.
   */
  private static class GiftStock {
    private final List<Live.GetStaticLiveInfoResponse.RemainGift> remainGifts;
    private final List<Gift.GiftItem> giftItems;

    GiftStock(List<Live.GetStaticLiveInfoResponse.RemainGift> remainGifts, List<Gift.GiftItem> giftItems) {
      this.remainGifts = remainGifts;
      this.giftItems = giftItems;
    }

    /**
     * Adjusts only the first entry with a matching id. Unknown ids and null or empty lists are
     * ignored, so gifts without a quota pass through unchanged.
     */
    synchronized void decrementRemain(long giftId) {
      if (!CollectionUtils.isNullOrEmpty(remainGifts)) {
        for (Live.GetStaticLiveInfoResponse.RemainGift remain : remainGifts) {
          if (remain.id == giftId) {
            remain.remain--;
            return;
          }
        }
      }
    }

    synchronized void incrementRemain(long giftId) {
      if (!CollectionUtils.isNullOrEmpty(remainGifts)) {
        for (Live.GetStaticLiveInfoResponse.RemainGift remain : remainGifts) {
          if (remain.id == giftId) {
            remain.remain++;
            return;
          }
        }
      }
    }

    /**
     * A gift is limited-free only if it costs 0 and has a positive limit; unknown ids count as not
     * limited.
     */
    boolean isLimitedFree(long giftId) {
      if (!CollectionUtils.isNullOrEmpty(giftItems)) {
        for (Gift.GiftItem gift : giftItems) {
          if (gift.id == giftId) {
            return gift.limit > 0 && gift.cost == 0;
          }
        }
      }
      return false;
    }

    /**
     * A missing entry counts as no remaining stock, so a limited free gift absent from the
     * response can't be sent.
     */
    synchronized boolean hasRemain(long giftId) {
      if (!CollectionUtils.isNullOrEmpty(remainGifts)) {
        for (Live.GetStaticLiveInfoResponse.RemainGift remain : remainGifts) {
          if (remain.id == giftId) {
            return remain.remain > 0;
          }
        }
      }
      return false;
    }
  }

}
