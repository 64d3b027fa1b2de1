/*
 * Builds a home screen for the current database from its settings record: an optional presentation
 * panel (image, title, text and link button) and a grid of tip tiles. load first clears both
 * wrappers, then reads the settings through the current Syncone, opening the database only for
 * that read and closing it again if it opened it. It then fills each section, or hides it when its
 * data is absent. Tip taps go to tipClick, which maps the tip's numeric action code to a screen, a
 * new record, a URL or an upgrade page. The fragment reloads only when the settings table changes.
 */
package info.done.nios4.moduli;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lorenzostanco.utils.ToastQueue;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.moduli.common.ModuloFragment;
import info.done.nios4.settaggi.SettaggiActivity;
import info.done.nios4.utils.ui.DrawablesPresets;
import info.done.nios4.welcome.CreateDatabaseTransparentActivity;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeEvents;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuloHomeFragment extends ModuloFragment {
    /**
     * Parent container for the presentation panel; emptied by clear and hidden when the settings
     * carry none of TWE, DWE or TBWE.
     */
    ViewGroup presentationWrapper;
    /**
     * Holds one horizontal row per group of tips; emptied by clear and hidden when the tip list is
     * empty.
     */
    LinearLayout tipsWrapper;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, so it is set
     * only while the view exists.
     */
    private Unbinder unbinder;

    public static ModuloHomeFragment newInstance() {
        return new ModuloHomeFragment();
    }

    //******************************************************************************************************************
    //
    //	Android lifecycle
    //
    //******************************************************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modulo_home, container, false);
        // Binding here means the wrappers are usable from load onward; load before onCreateView
        // would have no views to fill.
        this.unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void refreshScriptsAzioneProgrammaUI() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    //******************************************************************************************************************
    //
    //	Data load and update
    //
    //******************************************************************************************************************

    @Override
    public void load() {
        // Clearing first keeps repeated loads, for example after a settings update, from stacking
        // duplicate panels and rows.
        clear();
        // get database attributes
        Syncone syncone = DatabaseManager.getCurrentSyncone(getContext());
        // Empty defaults mean that with no current Syncone both sections simply end up hidden.
        JSONObject attributes = new JSONObject();
        JSONArray tips = new JSONArray();
        if (syncone != null) {
            // openDatabase reports whether this call did the opening; only then does the matching
            // close below run, so a database already open elsewhere stays open.
            boolean openedDatabaseHere = syncone.openDatabase();
            attributes = syncone.getSynconeSettings();
            // opt returns null when BOXW is missing, which matches neither branch and leaves tips
            // empty.
            Object tempTips = attributes.opt("BOXW");
            if (tempTips instanceof JSONArray) {
                tips = (JSONArray)tempTips;
            } else if (tempTips instanceof String) {
                // BOXW may also come as a stringified JSON array, so parse it
                try {
                    tips = new JSONArray((String)tempTips);
                } catch (JSONException ignored) {
                    // ignore malformed JSON
                }
            }
            if (openedDatabaseHere) {
                syncone.closeDatabase();
            }
        }

        // Only the presence of a key is tested, so a key with a blank value still shows the
        // wrapper, while setTextOrHide then hides the blank field inside it.
        if (attributes.has("TWE") || attributes.has("DWE") || attributes.has("TBWE")) {
            presentationWrapper.setVisibility(View.VISIBLE);
            loadPresentation(attributes);
        } else {
            presentationWrapper.setVisibility(View.GONE);
        }
        if (tips.length() > 0) {
            tipsWrapper.setVisibility(View.VISIBLE);
            loadTips(tips);
        } else {
            tipsWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the panel from the settings: CSWE background color, IMWE art preset, TWE/TCWE title
     * and color, DWE/DCWE text and color, TBWE button label with BFCWE/BCWE colors, and LBWE as
     * the button's link. Missing colors fall back to a white background, black text and the
     * primary color.
     */
    private void loadPresentation(final JSONObject info) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true, inflate returns the root it attached to, so presentation is
        // presentationWrapper itself and the lookups and alpha changes below act on the whole
        // wrapper.
        final View presentation = inflater.inflate(R.layout.include_modulo_home_presentation, presentationWrapper, true);

        presentation.findViewById(R.id.background).setBackgroundColor(info.optInt("CSWE", Color.WHITE));

        // A result of zero or less means there is no art for the IMWE value (0 when absent), and
        // the image view is hidden instead.
        int customHomeArtResource = DrawablesPresets.getHomeArtResource(requireContext(), info.optInt("IMWE", 0));
        if (customHomeArtResource > 0) {
            // The panel stays invisible while Picasso loads the art; both callbacks restore full
            // opacity, so a failed load still shows the texts.
            presentation.setAlpha(0);

            Picasso.with(requireActivity())
                    .load(customHomeArtResource)
                    .fit()
                    .centerInside()
                    .into(((ImageView)presentation.findViewById(R.id.image)), new Callback() {
                        @Override
                        public void onSuccess() {
                            presentation.setAlpha(1);
                        }

                        @Override
                        public void onError() {
                            presentation.setAlpha(1);
                        }
                    });
        } else {
            presentation.findViewById(R.id.image).setVisibility(View.GONE);
        }

        setTextOrHide(((TextView)presentation.findViewById(R.id.title)), info.optString("TWE"), info.optInt("TCWE", Color.BLACK));
        setTextOrHide(((TextView)presentation.findViewById(R.id.text)), info.optString("DWE"), info.optInt("DCWE", Color.BLACK));

        String buttonText = info.optString("TBWE");
        // A blank label hides the whole button background container, not just the text.
        if (StringUtils.isNotBlank(buttonText)) {
            ((TextView)presentation.findViewById(R.id.button)).setText(buttonText);
            ((TextView)presentation.findViewById(R.id.button)).setTextColor(info.optInt("BFCWE", ContextCompat.getColor(inflater.getContext(), R.color.primary)));
            presentation.findViewById(R.id.button_background).setBackgroundColor(info.optInt("BCWE", ContextCompat.getColor(inflater.getContext(), R.color.primary)));
            presentation.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any exception while starting the view intent, such as no app able to
                        // handle the LBWE URI, is swallowed and the tap does nothing.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.optString("LBWE"))));
                    } catch (Exception ignored) {}
                }
            });
        } else {
            presentation.findViewById(R.id.button_background).setVisibility(View.GONE);
        }

    }

    private void loadTips(final JSONArray tips) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout tipsRow = null;
        final int margin = getResources().getDimensionPixelSize(R.dimen.modulo_home_tips_margin);
        final int tipsPerRow = getResources().getInteger(R.integer.modulo_home_tips_per_row);

        for (int i = 0; i < tips.length(); i++) {
            // posizione is the tile's column: with 3 per row, tips 0, 1 and 2 go to the first row,
            // and tip 3 opens a new row at column 0.
            int posizione = (i % tipsPerRow);
            if (posizione == 0) {
                tipsRow = new LinearLayout(getContext());
                tipsRow.setOrientation(LinearLayout.HORIZONTAL);
                tipsWrapper.addView(tipsRow, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));
            }
            final JSONObject tip = tips.optJSONObject(i);
            // A non-object entry is skipped but still takes its column, so its row holds one tile
            // fewer and the remaining tiles stretch to fill it.
            if (tip != null && tipsRow != null) {
                View tipView = inflater.inflate(R.layout.include_modulo_home_tip, tipsRow, false);
                setTextOrHide(((TextView)tipView.findViewById(R.id.title)), tip.optString("T"));
                setTextOrHide(((TextView)tipView.findViewById(R.id.text)), tip.optString("D"));

                ((ImageView)tipView.findViewById(R.id.icon)).setImageResource(DrawablesPresets.getMenuIconResource(requireContext(), tip.optInt("I", 0), true));

                tipView.findViewById(R.id.click_area).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipClick(tip);
                    }
                });

                // Zero width with weight 1 splits the row equally among its tiles.
                LinearLayout.LayoutParams tipLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                // Only tiles after the first in a row get a left margin, giving gaps between tiles
                // but none at the row edge; every tile gets the bottom margin that spaces the
                // rows.
                tipLayoutParams.setMargins(posizione != 0 ? margin : 0, 0, 0, margin);
                tipsRow.addView(tipView, tipLayoutParams);
            }
        }
    }

    /**
     * Dispatches on the tip's A code: 1 opens settings, 2 opens a new record form for table P, 3
     * opens P as a URL, 5 starts database creation, 6 opens the settings info tab, and 7 opens the
     * cloud upgrade page. Any other value, including 0 when A is absent, shows "Not supported.".
     */
    private void tipClick(JSONObject tip) {
        // Both NN lookups run before the switch for every action, though only action 7 reads
        // database and only actions 2 and 7 use syncone.
        Database database = DatabaseManager.getCurrentDatabaseNN(getContext());
        Syncone syncone = DatabaseManager.getCurrentSynconeNN(getContext());
        int action = tip.optInt("A", 0);
        switch (action) {
            case 1:
                startActivity(new Intent(getActivity(), SettaggiActivity.class));
                return;
            case 2:
                String table = tip.optString("P");
                // Looks up the so_forms rows whose tablename equals P; the form opens only when P
                // is not blank and at least one such row exists, otherwise a generic error toast
                // is shown.
                ContentValues formGDI = Syncone.getFirst(syncone.modelForTable("so_forms", null, null, "tablename = ?", new String[] { table }));
                if (StringUtils.isNotBlank(table) && formGDI != null) {
                    DettaglioActivity.startActivityForNew(requireContext(), table, null, null);
                } else {
                    ToastQueue.enqueue(getContext(), R.string.GENERIC_ERROR, Toast.LENGTH_SHORT);
                }
                return;
            case 3:
                try {
                    // Unlike the presentation button, a failure here is reported with the generic
                    // error toast.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tip.optString("P"))));
                } catch (Exception e) {
                    ToastQueue.enqueue(getContext(), R.string.GENERIC_ERROR, Toast.LENGTH_SHORT);
                }
                return;
            case 5:
                Intent createDatabaseIntent = new Intent(getContext(), CreateDatabaseTransparentActivity.class);
                createDatabaseIntent.putExtra("promptLabel", true);
                startActivity(createDatabaseIntent);
                return;
            case 6:
                Intent settaggiIntent = new Intent(getActivity(), SettaggiActivity.class);
                settaggiIntent.putExtra("initial_tab", SettaggiActivity.Tabs.INFO.name());
                startActivity(settaggiIntent);
                return;
            case 7:
                // Builds the upgrade URL from the configured redirect base. seed prefers the
                // database's cloudSeed, then the settings SEED, then empty; upgrade is "cloud_"
                // plus cloudSize, so a cloudSize of "10" gives cloud_10 and a blank size gives
                // just cloud_.
                Uri.Builder upgradeUrlBuilder = Uri.parse(getString(R.string.config_product_redirect_url)).buildUpon();
                upgradeUrlBuilder.appendQueryParameter("seed", StringUtils.defaultIfBlank(database.cloudSeed, syncone.getSynconeSettings().optString("SEED", "")));
                upgradeUrlBuilder.appendQueryParameter("cloud", "1");
                upgradeUrlBuilder.appendQueryParameter("upgrade", "cloud_" + StringUtils.defaultIfBlank(database.cloudSize, ""));
                upgradeUrlBuilder.appendQueryParameter("db", StringUtils.defaultIfBlank(database.name, ""));
                upgradeUrlBuilder.appendQueryParameter("dblabel", StringUtils.defaultIfBlank(database.label, ""));
                startActivity(new Intent(Intent.ACTION_VIEW, upgradeUrlBuilder.build()));
                return;
            default:
                ToastQueue.enqueue(getContext(), "Not supported.", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void clear() {
        // Only the children are removed; visibility is set again by the next load.
        presentationWrapper.removeAllViews();
        tipsWrapper.removeAllViews();
    }

    @Override
    public boolean needReloadAfterSynconeDidUpdate(SynconeEvents.DidUpdate event) {
        // All content comes from the settings read in load, so only so_settings changes require a
        // reload.
        return event.didUpdateTable("so_settings");
    }

    //******************************************************************************************************************
    //
    //	Helpers
    //
    //******************************************************************************************************************

    private static void setTextOrHide(TextView textView, String text) {
        setTextOrHide(textView, text, null);
    }

    /**
     * Blank text (null, empty or whitespace) hides the view. Otherwise the text is set, and the
     * color is set only when one is given, so the two-argument form keeps the layout's color.
     */
    private static void setTextOrHide(TextView textView, String text, Integer textColor) {
        if (StringUtils.isNotBlank(text)) {
            textView.setText(text);
            if (textColor != null) {
                textView.setTextColor(textColor);
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
