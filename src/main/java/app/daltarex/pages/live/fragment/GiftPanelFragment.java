/*
 * Hosts the gift panel. It loads every gift from GiftCache, splits the ids into pages of eight and
 * shows each page as a GiftGridFragment in a ViewPager, passing along the live id from the room
 * info in the arguments. It also shows the user's point balance, refreshed on resume and whenever
 * the panel becomes visible, and routes coin-related taps to the audience listener. The pages
 * reuse this layout's send button, balance text and earn-more view, and hasPendingGift lets the
 * owner ask whether any page holds a selected gift.
 */
package app.daltarex.pages.live.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.primitives.Longs;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;

import app.daltarex.DaltaRexResources;
import app.daltarex.service.GiftCache;
import daltarex.pages.live.LiveRoomInfo;
import ycl.livecore.model.Gift;

public class GiftPanelFragment extends BaseAudienceFragment {

  private FragmentActivity hostActivity;
  private LiveRoomInfo roomInfo;
  private ViewPager pager;
  private TextView diamondCountText;
  private View rootView;
  private GiftPagerAdapter pagerAdapter;
  private View earnMoreView;
  private View sendButton;
  private View pointCountContainer;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(DaltaRexResources.layout.daltarex_fragment_gift_panel, container, false);
    pager = (ViewPager) view.findViewById(DaltaRexResources.id.gift_pager);
    // The empty listener keeps taps on the panel background from reaching views behind it.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //Disable clicking background
      }
    });
    pointCountContainer = view.findViewById(DaltaRexResources.id.point_count_container);
    pointCountContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        audienceListener.showCoinPanel();
      }
    });
    rootView = view;
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    hostActivity = getActivity();
    if (getArguments() != null) {
      // The room info is a JSON string, and its live id is handed to every gift page.
      roomInfo = LiveRoomInfo.fromJson(getArguments().getString("ARG_LIVE_ROOM_INFO"));
    }
    earnMoreView = rootView.findViewById(DaltaRexResources.id.gift_bottombar_earn_more);
    if (earnMoreView != null) {
      earnMoreView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          audienceListener.showCoinPanel();
        }
      });
    }
    sendButton = rootView.findViewById(DaltaRexResources.id.send_btn);
    loadGifts();
  }

  @Override
  public void onResume() {
    super.onResume();
    refreshBalance();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      refreshBalance();
    }
  }

  /**
   * The waiting indicator is hidden only after the pages are built. On failure the error is just
   * logged and the indicator remains.
   */
  private void loadGifts() {
    if (rootView.findViewById(DaltaRexResources.id.waitingCircle) != null) {
      rootView.findViewById(DaltaRexResources.id.waitingCircle).setVisibility(View.VISIBLE);
    }
    Futures.addCallback(GiftCache.getInstance().getAllGifts(), new FutureCallback<List<Gift.GiftItem>>() {
      @Override
      public void onSuccess(List<Gift.GiftItem> result) {
        List<Long> giftIds = new ArrayList<>();
        for (Gift.GiftItem gift : result) {
          giftIds.add(gift.id);
        }
        showGiftPages(giftIds);
        if (rootView.findViewById(DaltaRexResources.id.waitingCircle) != null) {
          rootView.findViewById(DaltaRexResources.id.waitingCircle).setVisibility(View.GONE);
        }
      }

      @Override
      public void onFailure(Throwable t) {
        Log.debug("GiftPanel", "", t);
      }
    });
  }

  private void showGiftPages(final List<Long> giftIds) {
    if (hostActivity != null) {
      hostActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          List<GiftGridFragment> pages = new ArrayList<>();
          int pageCount = 8;
          // Example: 19 gift ids give ceil(19/8) = 3 pages covering ids 0–7, 8–15 and 16–18, with
          // the last end index clamped to the list size.
          for (int offset = 0; offset < Math.ceil(giftIds.size() / (double) pageCount); offset++) {
            GiftGridFragment page = new GiftGridFragment();
            List<Long> subList = giftIds.subList(offset * pageCount, (offset + 1) * pageCount > giftIds.size() ? giftIds.size() : (offset + 1) * pageCount);
            Bundle arguments = new Bundle();
            arguments.putLongArray("GiftPanelGIFT_ITEM_ID_LIST", Longs.toArray(subList));
            arguments.putLong("GiftPanelLIVE_ID", roomInfo.live.liveId);
            page.setArguments(arguments);
            pages.add(page);
          }
          // Pages are attached through the child fragment manager, and the new adapter replaces
          // any earlier one.
          pagerAdapter = new GiftPagerAdapter(getChildFragmentManager(), pages);
          pager.setAdapter(pagerAdapter);
        }
      });
    }
  }

  /**
   * A failed points query shows 0 rather than leaving the old value.
   */
  public void refreshBalance() {
    Futures.addCallback(audienceListener.queryPoints(), new FutureCallback<Long>() {
      @Override
      public void onSuccess(Long result) {
        showBalance(result);
      }

      @Override
      public void onFailure(Throwable t) {
        showBalance(0);
      }
    });
  }

  /**
   * Same rule the grid pages apply after a send: a negative balance hides the send button and
   * shows the earn-more prompt.
   */
  private void showBalance(long balance) {
    diamondCountText = (TextView) rootView.findViewById(DaltaRexResources.id.diamond_count);
    diamondCountText.setText(String.valueOf(balance));
    if (earnMoreView != null) {
      earnMoreView.setVisibility(balance < 0 ? View.VISIBLE : View.GONE);
    }
    if (sendButton != null) {
      sendButton.setVisibility(balance >= 0 ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Holds the prebuilt page instances and returns them directly instead of creating a new one per
   * position.
   */
  private static class GiftPagerAdapter extends FragmentStatePagerAdapter {
    private List<GiftGridFragment> pages;

    public GiftPagerAdapter(FragmentManager fm, List<GiftGridFragment> pages) {
      super(fm);
      this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
      return pages.get(position);
    }

    @Override
    public int getCount() {
      return pages.size();
    }
  }

  /**
   * Returns true as soon as one page has a pending gift, and false before any pages exist.
   */
  boolean hasPendingGift() {
    if (pagerAdapter == null || pagerAdapter.pages == null) {
      return false;
    }
    for (GiftGridFragment page : pagerAdapter.pages) {
      if (page.hasPendingGift()) {
        return true;
      }
    }
    return false;
  }
}
