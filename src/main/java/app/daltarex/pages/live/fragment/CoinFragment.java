/*
 * Shows a grid of coin packages and the user's coin balance in a live-room panel. Packages come
 * from api.queryIapCredit, inherited from BaseProductFragment. A successful response refills
 * payTypes and coinDetails in place and attaches a CoinAdapter to the grid. Tapping a package
 * passes its product id to the host's LiveInteractiveFragment.ActionListener, together with a
 * Runnable that refreshes the balance read through audienceListener.queryPoints. Loading and
 * balance refresh run from onActivityCreated and again from setUserVisibleHint when the panel
 * becomes visible.
 */
package app.daltarex.pages.live.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.renvivel.model.network.iap.credit.IAPCredit;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.daltarex.R;

public class CoinFragment extends BaseProductFragment {
    private Activity activity;
    private View rootView;
    private View backButton;
    private TextView balanceView;
    private GridView gridView;
    private CoinAdapter adapter;
    /**
     * Set only when the host implements ActionListener. While it is null, package taps and the
     * visibility notice are ignored.
     */
    private LiveInteractiveFragment.ActionListener coinListener;

    /**
     * Shared with CoinAdapter: the adapter's list and getView read this same instance, so it is
     * refilled with clear and addAll rather than replaced.
     */
    private List<IAPCredit.PayType> payTypes = new ArrayList<>();
    /**
     * Maps a pay type's productId to its CoinDetail. getView reads the price from it, and an empty
     * map triggers a reload when the panel becomes visible.
     */
    private Map<String, IAPCredit.CoinDetail> coinDetails = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.daltarex_coin_gridview, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Eat the click event so that don't forward to rootView
            }
        });
        gridView = (GridView) view.findViewById(R.id.gridView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        if (activity == null)
            return;
        // The balance text and the back button are looked up in the activity's coin_fragment view,
        // not in this fragment's own layout.
        rootView = getActivity().findViewById(R.id.coin_fragment);
        getArguments();
        loadCoinList();

        bindBackButton();
        // Fetches the balance now only if the panel is already visible; otherwise
        // setUserVisibleHint fetches it when the panel is shown.
        if (getUserVisibleHint()) {
            refreshBalance();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LiveInteractiveFragment.ActionListener) {
            coinListener = (LiveInteractiveFragment.ActionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        coinListener = null;
    }

    /**
     * May be called before the fragment is added, so each action checks isAdded. The balance
     * refresh also needs rootView, which onActivityCreated sets.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (isAdded() && rootView != null) {
                refreshBalance();
            }
            if (coinListener != null) {
                // Becoming visible is reported to the host through onClosed.
                coinListener.onClosed();
            }
        }

        if (isAdded() && isVisibleToUser && coinDetails.isEmpty()) {
            loadCoinList();
        }
    }

    private void loadCoinList() {
        // Failures are ignored and the grid keeps its current data. If the first load fails,
        // coinDetails stays empty, so the next time the panel is shown it loads again.
        FutureUtils.addCallback(api.queryIapCredit(), new FutureCallback<IAPCredit.IAPCreditResponse>() {
            @Override
            public void onFailure(Throwable t) {}

            @Override
            public void onSuccess(IAPCredit.IAPCreditResponse response) {
                // A response without pay types leaves the current data and adapter unchanged.
                if (response != null && !CollectionUtils.isNullOrEmpty(response.payTypes)) {
                    if (!coinDetails.isEmpty()) {
                        coinDetails.clear();
                    }
                    coinDetails.putAll(response.coinDetails);

                    if (!payTypes.isEmpty()) {
                        payTypes.clear();
                    }
                    payTypes.addAll(response.payTypes);

                    // Each successful load creates a new adapter, which wraps the same payTypes
                    // list.
                    adapter = new CoinAdapter(activity, payTypes);
                    if (gridView != null) {
                        gridView.setAdapter(adapter);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                                if (coinListener != null) {
                                    // The position indexes payTypes, the list the adapter shows,
                                    // so the tapped cell maps to its own product id. The Runnable
                                    // refreshes the balance whenever the host runs it.
                                    coinListener.onAction(view, payTypes.get(position).productId, new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshBalance();
                                        }
                                    });
                                }
                            }
                        });
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void bindBackButton() {
        if (rootView == null)
            return;
        backButton = rootView.findViewById(R.id.coin_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    audienceListener.showCoinPanel();
                }
            });
        }
    }

    public void refreshBalance() {
        // On failure the balance shows 0.
        Futures.addCallback(audienceListener.queryPoints(), new FutureCallback<Long>() {
            @Override
            public void onFailure(Throwable throwable) {
                showBalance(0);
            }

            @Override
            public void onSuccess(Long balance) {
                showBalance(balance);
            }
        });
    }

    public void showBalance(long balance){
        // Looks the view up in rootView on every call, so rootView must already be set from
        // onActivityCreated.
        balanceView = (TextView) rootView.findViewById(R.id.coin_balance);
        balanceView.setText(String.valueOf(balance));
    }


    /**
     * ========================================
     * Adapter
     * ========================================
     */
    class CoinAdapter extends BaseAdapter {
        private Context context;
        private final List<IAPCredit.PayType> payTypes;
        private final LayoutInflater inflater;

        @Override
        public Object getItem(int position) {
            return getPayType(position);
        }

        class ViewHolder {
            private View currencyContainer;
            private TextView currencyView;
            private TextView countView;
        }

        CoinAdapter(Context context, List<IAPCredit.PayType> data) {

            this.context = context;
            this.payTypes = data;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return payTypes.size();
        }

        public IAPCredit.PayType getPayType(int position) {
            return payTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycles cells: a new one is inflated only when none is offered, and its child views
            // are cached in a ViewHolder tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.daltarex_view_item_coin, parent, false);

                holder = new ViewHolder();
                holder.currencyContainer = convertView.findViewById(R.id.coin_currency_container);
                holder.currencyView = (TextView) convertView.findViewById(R.id.coin_currency);
                holder.countView = (TextView) convertView.findViewById(R.id.coin_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reads the outer payTypes, which is the same list this adapter holds.
            if (!CollectionUtils.isNullOrEmpty(CoinFragment.this.payTypes)) {
                IAPCredit.PayType payType = CoinFragment.this.payTypes.get(position);
                // The count is the amount's intValue. The price row appears only when coinDetails
                // has an entry for the product id. Without an amount, both fields are cleared so a
                // recycled cell shows no stale text.
                if (payType.info != null && payType.info.amount != null) {
                    holder.countView.setText(Integer.toString(payType.info.amount.intValue()));
                    if (coinDetails != null && coinDetails.get(payType.productId) != null) {
                        holder.currencyContainer.setVisibility(View.VISIBLE);
                        holder.currencyView.setText(coinDetails.get(payType.productId).price);
                    } else {
                        holder.currencyContainer.setVisibility(View.GONE);
                    }
                } else {
                    holder.countView.setText("");
                    holder.currencyContainer.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }
}
