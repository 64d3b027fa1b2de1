/*
 * Drives a collapsible category-tree drawer on a module screen and reports which tree node the
 * user picks. load reads the "TREE" array from the card's "param" JSON, looks up the root node for
 * that field, and shows the toolbar and list only when the root has children. List clicks, GGUID
 * lookups and direct calls all go through setSelectedNode, which treats the root as "no
 * selection", updates the title and the adapter highlight, and notifies the Listener. While the
 * drawer slides, the content view is shifted sideways by the drawer width times the slide offset;
 * clear returns everything to the hidden, locked state.
 */
package info.done.nios4.moduli.common;

import android.content.ContentValues;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import info.done.nios4.R;
import info.done.nios4.espressioni.Operazionale;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeAlberoProvider;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuloAlberoManager extends DrawerLayout.SimpleDrawerListener implements AdapterView.OnItemClickListener
{
    private final View moduloContentView;
    private final DrawerLayout drawer;
    /**
     * Drawer width in pixels, read from a dimension resource; it scales how far the content view
     * is shifted.
     */
    private float drawerSize;
    private final View toolbar;
    private final TextView toolbarTitle;
    private final TextView toolbarToggle;
    private final ListView list;
    private AlberoAdapter adapter = null;
    private String fieldName = null;
    private SynconeAlberoProvider.Node rootNode = null;
    private SynconeAlberoProvider.Node selectedNode = null;
    private final Listener listener;

    public ModuloAlberoManager(View moduloView, View moduloContentView, Listener listener)
    {
        this.moduloContentView = moduloContentView;
        this.listener = listener;

        toolbar = moduloView.findViewById(R.id.albero_toolbar);
        // Hidden until load finds a tree that has children.
        toolbar.setVisibility(View.GONE);
        toolbarTitle = toolbar.findViewById(R.id.albero_toolbar_title);
        toolbarToggle = toolbar.findViewById(R.id.albero_toolbar_toggle);
        toolbarToggle.setOnClickListener(v -> toggleDrawer());
        drawer = moduloView.findViewById(R.id.albero_drawer);
        // No shadow, transparent scrim and locked closed, so the user cannot swipe the drawer open
        // and only toggleDrawer opens it from code.
        drawer.setDrawerElevation(0.0f);
        drawer.setScrimColor(Color.TRANSPARENT);
        drawer.setFocusable(false);
        drawer.setFocusableInTouchMode(false);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawer.addDrawerListener(this);
        drawerSize = moduloView.getResources().getDimension(R.dimen.drawer_size_albero);
        list = moduloView.findViewById(R.id.albero_list);
        list.setAdapter(null);
        list.setOnItemClickListener(this);
    }

    public void load(Syncone syncone, ContentValues cvScheda)
    {
        // Reset before parsing, so a failed parse leaves both nodes null and the display block
        // below is skipped.
        rootNode = null;
        selectedNode = null;
        try
        {
            String tablename = cvScheda.getAsString("tablename");
            JSONObject param = new JSONObject(cvScheda.getAsString("param"));
            JSONArray albero = param.getJSONArray("TREE");
            // The second element of the TREE array holds the field as an expression key, which is
            // reduced to a plain field name.
            String nomecampoinespr = albero.getString(1);
            fieldName = Operazionale.nomeCampoInChiaveEspressione(nomecampoinespr);
            rootNode = SynconeAlberoProvider.get().getNodeForNomeCampo(syncone.getContext(), fieldName, tablename);
        }
        catch (JSONException ex)
        {
            // nop
        }
        // A missing root or a root without children leaves the toolbar and list untouched.
        if (rootNode != null && !rootNode.getChildren().isEmpty())
        {
            toolbar.setVisibility(View.VISIBLE);
            toolbarTitle.setText(rootNode.getName());
            toolbarToggle.setText(R.string.CATEGORIES);
            adapter = new AlberoAdapter(list.getContext(), rootNode, true);
            list.setAdapter(adapter);
        }
    }

    public void clear()
    {
        rootNode = null;
        selectedNode = null;
        toolbar.setVisibility(View.GONE);
        toolbarTitle.setText("");
        // Closes instantly with no animation, then relocks so gestures still cannot open it.
        drawer.closeDrawer(Gravity.LEFT, false);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        adapter = null;
        list.setAdapter(null);
    }

    public void toggleDrawer()
    {
        if (drawer.isDrawerOpen(Gravity.LEFT))
        {
            drawer.closeDrawers();
        }
        else
        {
            drawer.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * Returns true only when an open drawer was closed, so a caller can tell whether the action
     * was used up.
     */
    public boolean closeDrawer()
    {
        if (drawer.isDrawerOpen(Gravity.LEFT))
        {
            drawer.closeDrawers();
            return true;
        }
        return false;
    }

    public SynconeAlberoProvider.Node getSelectedNode()
    {
        return selectedNode;
    }

    public String getSelectedNodeGGUID()
    {
        return (selectedNode == null) ? null : selectedNode.getGguid();
    }

    public void setSelectedNode(SynconeAlberoProvider.Node node)
    {
        // Choosing the root counts as clearing the selection, so the title falls back to the
        // root's name.
        if (node == rootNode)
        {
            node = null;
        }
        selectedNode = node;
        toolbarTitle.setText((selectedNode != null) ? selectedNode.getName() : (rootNode != null) ? rootNode.getName() : "");
        if (adapter != null)
        {
            adapter.setSelectedNode(selectedNode);
        }
        // Fires on every call, including null and unchanged selections.
        listener.onAlberoNodoSelected(fieldName, selectedNode);
    }

    public void setSelectedNodeFromGGUID(String nodeGGUID)
    {
        if (rootNode != null)
        {
            // GGUIDs are compared ignoring case; if findDescendant yields null, the selection is
            // cleared.
            if (StringUtils.equalsIgnoreCase(rootNode.getGguid(), nodeGGUID))
            {
                setSelectedNode(rootNode);
            }
            else
            {
                setSelectedNode(rootNode.findDescendant(nodeGGUID));
            }
        }
        else
        {
            setSelectedNode(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (adapter != null)
        {
            setSelectedNode(adapter.getItem(position).getNode());
            // The drawer closes 300 ms after the selection has been applied, not at once.
            drawer.postDelayed(() -> drawer.closeDrawers(), 300);
        }
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView)
    {
        toolbarToggle.setText(R.string.CATEGORIES_CLOSE);
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView)
    {
        toolbarToggle.setText(R.string.CATEGORIES);
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset)
    {
        setModuloContentOffscreen(((DrawerLayout.LayoutParams) drawerView.getLayoutParams()).gravity, slideOffset);
    }

    public void setModuloContentOffscreen(int gravity, float slideOffset)
    {
        // Example: drawerSize 300 and slideOffset 0.5 give +150 px for a left drawer and −150 px
        // for any other gravity.
        int dir = (gravity == Gravity.LEFT) ? 1 : -1;
        moduloContentView.setTranslationX(drawerSize * slideOffset * dir);
    }

    public interface Listener
    {
        void onAlberoNodoSelected(String fieldName, SynconeAlberoProvider.Node node);
    }
}
