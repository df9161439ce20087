/*
 * Shows the signed-in user's conversations from the Firebase "Inbox/<userId>" node, and lets the
 * user search them by name, open a chat, and delete one or several. onViewCreated wires the views
 * and adapter, then loadInbox attaches a value listener whose onDataChange rebuilds the shared
 * items list and hands it to the adapter; filterItems reads that same list to build filtered
 * copies. A long press enters selection mode, tracked in selectedIds, and deleteSelected removes
 * the chosen ids one at a time, chaining each removal through its completion callback and
 * deleteIndex before reloading. onStop detaches whatever listener query and valueListener
 * currently hold.
 */
package app.inbox;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.BaseActivity;
import com.aliyun.svideo.base.R;
import com.aliyun.svideo.base.bottomSheet.BottomSheetFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.galrifen.mastivideo.Inbox.Inbox_Get_Set;

import app.core.session.AppPrefs;
import app.util.DateUtils;
import app.chat.ui.ChatFragment;
import app.base.ui.BaseFragment;
import app.common.BundleListener;
import app.common.VideoApiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InboxFragment extends BaseFragment {
    public Context context;
    public View rootView;

    /**
     * Full list from the latest snapshot, newest first; filterItems never modifies it, it only
     * passes it or a filtered copy to the adapter.
     */
    public ArrayList<Inbox_Get_Set> items;
    public InboxAdapter adapter;
    public ProgressBar progressBar;
    public DatabaseReference databaseReference;
    public ValueEventListener valueListener;
    public Query query;


    public ImageButton searchButton;
    public ImageView clearSearchButton;
    public EditText searchEdit;
    public boolean loaded = false;
    public RecyclerView recyclerView;
    public ImageView deleteIcon;
    public TextView selectedTitle;
    public boolean selectionMode = false;
    /**
     * Keys of the conversations picked in selection mode; the adapter receives it through
     * setSelectedIds and the multi-delete walks it by deleteIndex.
     */
    public List<String> selectedIds = new ArrayList<>();
    /**
     * Position in selectedIds of the conversation currently being removed during a multi-delete;
     * it is reset to 0 when the chain finishes.
     */
    public int deleteIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createAdRootView(inflater, container, R.layout.fragment_inbox);
        context = getContext();
        // Root reference; every Inbox path is built from it, so it must be set before loadInbox or
        // deleteConversation run.
        databaseReference = FirebaseDatabase.getInstance().getReference();
        return rootView;
    }
    @Override
    public void onStop() {
        super.onStop();
        // query stays null until loadInbox has run, so a stop before that has nothing to detach.
        if (query != null) {
            query.removeEventListener(valueListener);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recyclerView);
        selectedTitle = view.findViewById(R.id.selectedTitle);
        deleteIcon = view.findViewById(R.id.iv_delete);
        // The list must exist before the adapter is built, because the adapter is constructed with
        // this same list object.
        items = new ArrayList<>();

        // InitView Object for Search
        initSearchView();

        recyclerView = view.findViewById(R.id.recyclerView);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(false);
        adapter = new InboxAdapter(context, items, new InboxAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, Inbox_Get_Set obj) {
                // While selecting, a tap toggles the row instead of opening the chat.
                if (selectionMode) {
                    toggleItemSelection(obj);
                    adapter.notifyItemChanged(position);
                } else {
                    // The chat opens only if read-storage permission is already granted; otherwise
                    // a permission request is issued and the tap does nothing, so the user must
                    // tap again.
                    boolean show = checkStoragePermission();
                    if (show) {
                        openChat(obj.getId(), obj.getName(), obj.getPic());
                    }
                }
            }
        }, new InboxAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(int position, Inbox_Get_Set obj) {
                // A long press starts selection mode and toggles the row, so long-pressing the
                // only selected row deselects it and toggleItemSelection ends the mode again.
                if (!selectionMode) {
                    selectionMode = true;
                }
                toggleItemSelection(obj);
                adapter.notifyItemChanged(position);
            }
        }, new InboxAdapter.ItemMenuListener() {
            @Override
            public void onItemMenuClick(int position, Inbox_Get_Set obj) {
                // The row menu always deletes just this conversation, whatever the current
                // selection holds.
                showDeleteConfirmation(true, obj);
            }
        });

        recyclerView.setAdapter(adapter);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoApiHelper.hideKeyboard(getActivity());
            }
        });

        view.findViewById(R.id.headerBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmation(false, null);
            }
        });

        // loadInbox uses deleteIcon, progressBar and the adapter found or built above, so it must
        // run last.
        loaded = true;
        loadInbox();
    }

    public final void toggleItemSelection(Inbox_Get_Set item) {
        toggleSelected(item);

        // Selection mode ends as soon as the last id is removed. setLockDrag is true exactly
        // while at least one id is selected.
        if (selectedIds.size() == 0) {
            selectionMode = false;
            adapter.setLockDrag(false);
        } else {
            adapter.setLockDrag(true);
        }
        updateTitle();
        adapter.setSelectedIds(selectedIds);
        updateDeleteIcon();
    }

    /**
     * With single true only item is deleted; with single false every id in selectedIds is deleted,
     * and the prompt is formatted with their count, e.g. 3 for three selected rows.
     */
    public final void showDeleteConfirmation(boolean single, Inbox_Get_Set item) {
        final String subTitle;
        if (single) {
            subTitle = getString(R.string.delete_confirmation_message);
        } else {
            subTitle = getString(R.string.delete_selected_confirmation_message, selectedIds.size());
        }
        BottomSheetFragment.showAlertPromptBottomSheetFragment(getChildFragmentManager(),
                getString(R.string.confirmation),
                subTitle,
                getString(com.aliyun.svideo.crop.R.string.delete),
                getString(R.string.cancel),
                R.drawable.ic_alert_icon,
                new BottomSheetFragment.BottomSheetOptionsListener() {
                    @Override
                    public void onShareIconClicked(String shareType) {

                    }

                    @Override
                    public void onBottomSheetItemSelected(int tag, int position) {
                        // Deletion starts only for this exact tag and position pair reported by
                        // the sheet; any other selection leaves the data unchanged.
                        if (tag == 5 && position == 10) {
                            deleteSelected(single, item);
                        }
                    }

                    @Override
                    public void onSaveVideoClicked() {
                    }

                    @Override
                    public void onDuetClicked() {
                    }

                    @Override
                    public void onFilterClicked(String itemName) {

                    }
                });

    }

    public final void updateDeleteIcon() {
        if (selectedIds.size() > 0) {
            deleteIcon.setVisibility(View.VISIBLE);
        } else {
            deleteIcon.setVisibility(View.GONE);
        }
    }

    /**
     * A null item is ignored; toggling works by id, so rows sharing an id share one selection
     * state.
     */
    public final void toggleSelected(Inbox_Get_Set item) {
        if (item != null) {
            if (selectedIds.contains(item.getId())) {
                selectedIds.remove(item.getId());
            } else {
                selectedIds.add(item.getId());
            }
        }
    }

    public final void updateTitle() {
        if (selectedIds.size() > 0) {
            // For example, two selected ids show "Selected :2"; with none, the normal heading
            // returns.
            selectedTitle.setText("Selected :" + selectedIds.size());
        } else {
            selectedTitle.setText(getResources().getString(R.string.messages));
        }
    }

    /**
     * Shows the clear control so the search can be undone, then filters with the current text.
     */
    public final void Perform_search() {
        clearSearchButton.setVisibility(View.VISIBLE);
        filterItems();
    }

    public final void initSearchView() {

        clearSearchButton = rootView.findViewById(com.aliyun.svideo.editor.R.id.iv_clear_search);
        searchEdit = rootView.findViewById(com.aliyun.svideo.editor.R.id.search_edit);
        searchButton = rootView.findViewById(com.aliyun.svideo.editor.R.id.search_btn);
        searchButton.setOnClickListener(v -> onSearchButtonClicked(v));
        clearSearchButton.setOnClickListener(v -> onClearSearchClicked(v));
        searchEdit.setFocusable(true);
    }

    private void onSearchButtonClicked(View view) {
        Perform_search();
    }

    /**
     * Emptying the text makes filterItems hand the full list back to the adapter.
     */
    private void onClearSearchClicked(View view) {
        clearSearchButton.setVisibility(View.GONE);
        searchEdit.setText("");
        filterItems();
    }

    /**
     * Replaces the activity's container with a ChatFragment whose arguments carry the other user's
     * id, name and picture under "user_id", "user_name" and "user_pic"; the transaction is put on
     * the back stack, so going back returns to this list.
     */
    public void openChat(String oppositeUserId, String userName, String userPic) {
        ((BaseActivity) getActivity()).showFullAds(false);
        DateUtils.logAnalyticsEvent(getActivity(), "Messages", 0, "Messages");
        final BundleListener bundleListener = new BundleListener() {
            @Override
            public void onBundle(Bundle bundle) {

            }
        };
        ChatFragment chatFragment = new ChatFragment(bundleListener);
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(
                R.anim.enter_anim,
                R.anim.exit_anim,
                R.anim.enter_pop_anim,
                R.anim.exit_pop_anim);
        Bundle args = new Bundle();
        args.putString("user_id", oppositeUserId);
        args.putString("user_name", userName);
        args.putString("user_pic", userPic);
        chatFragment.setArguments(args);
        transaction.addToBackStack(null);
        transaction.replace(app.pnd.adshandler.R.id.container, chatFragment).commit();
    }

    /**
     * Returns true only when read-storage permission is granted; otherwise it requests it with
     * code 789 and returns false so the caller skips its action. Any exception from the request is
     * printed and rethrown.
     */
    public final boolean checkStoragePermission() {
        int permission = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            final int REQUEST_EXTERNAL_STORAGE = 789;
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            try {
                requestPermissions(PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE);
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Removes Inbox/<userId>/<key>. addOnCompleteListener fires on success and on failure alike,
     * so the callback runs either way and a failed removal does not stop a multi-delete chain.
     */
    public final void deleteConversation(String key, final DeleteCompleteListener deleteCompleteListener) {
        DatabaseReference deleteItemRef = databaseReference
                .child("Inbox")
                .child(AppPrefs.userId)
                .child(key);

        deleteItemRef.removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        deleteCompleteListener.onDeleteComplete();
                    }
                });
    }

    /**
     * A multi-delete is sequential: each call removes selectedIds[deleteIndex], and its completion
     * calls deleteNextSelected, which advances the index and calls back here until the last id is
     * done.
     */
    public final void deleteSelected(boolean single, Inbox_Get_Set item) {
        if (single) {
            deleteConversation(item.getId(), new DeleteCompleteListener() {
                @Override
                public void onDeleteComplete() {
                    reloadAfterDelete();
                }
            });
        } else {
            // Relies on selectedIds being non-empty; the delete icon that leads here is shown only
            // while at least one id is selected.
            deleteConversation(selectedIds.get(deleteIndex), new DeleteCompleteListener() {
                @Override
                public void onDeleteComplete() {
                    deleteNextSelected(single, item);
                }
            });
        }

    }

    private void reloadAfterDelete() {
        loadInbox();
    }

    private void deleteNextSelected(boolean single, Inbox_Get_Set item) {
        // With three ids, deletes run at index 0, 1 and 2; after the third completes, 2 is not
        // below size - 1, so the else branch ends the chain.
        if (deleteIndex < selectedIds.size() - 1) {
            deleteIndex++;
            deleteSelected(single, item);
        } else {
            // Resets selection state before reloading, so the next multi-delete starts from index
            // 0 with an empty selection; loadInbox also hides the delete icon.
            deleteIndex = 0;
            selectionMode = false;
            adapter.setLockDrag(false);
            selectedIds.clear();
            updateTitle();
            loadInbox();
        }
    }

    public interface DeleteCompleteListener {
        void onDeleteComplete();
    }



    /**
     * Hides the delete icon and shows progress until the first snapshot arrives; the attached
     * listener keeps firing on every later change to the node, including each removal during a
     * delete.
     */
    public void loadInbox() {
        deleteIcon.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // A reload (after a delete) replaces the earlier listener, so onStop has only one to remove.
        if (query != null) {
            query.removeEventListener(valueListener);
        }
        // orderByChild("date") returns children in ascending date order, which onDataChange
        // reverses so the newest come first.
        query = databaseReference.child("Inbox").
                child(AppPrefs.userId).orderByChild("date");

        valueListener = new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Clears and refills the same list object the adapter was created with, rather
                // than replacing it.
                items.clear();

                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    // The child key becomes the id, so deleteConversation can address this exact
                    // node; entries with a null or empty name are dropped from the list.
                    Inbox_Get_Set modals = postSnapshot.getValue(Inbox_Get_Set.class);
                    modals.setId(postSnapshot.getKey());
                    if (modals.getName() != null && !modals.getName().isEmpty()) {
                        items.add(modals);
                    }
                }
                progressBar.setVisibility(View.GONE);

                if (items.isEmpty()) {
                    rootView.findViewById(R.id.placeholderContainer).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.placeholderContainer).setVisibility(View.GONE);

                    // Ascending dates A, B, C become C, B, A, putting the most recent conversation
                    // at the top.
                    Collections.reverse(items);
                }
                // Every data change pushes the full list, replacing any filtered view the search
                // had shown.
                adapter.setItems(items);
            }
        };
        query.addValueEventListener(valueListener);
    }

    /**
     * Matches names case-insensitively by substring, so "an" matches "Anna"; blank or
     * whitespace-only text restores the full list, and nothing happens before any items have
     * loaded.
     */
    public final void filterItems() {

        if (items == null || items.isEmpty()) {
            return;
        }

        if (searchEdit.getText().toString().trim().isEmpty()) {
            adapter.setItems(items);
        } else {
            String searchedText = searchEdit.getText().toString().trim();

            ArrayList<Inbox_Get_Set> itemList = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                Inbox_Get_Set item = items.get(i);
                String caption = item.getName();
                if (caption != null && caption.toLowerCase().contains(searchedText.toLowerCase())) {
                    itemList.add(item);
                }
            }
            if (itemList.isEmpty()) {
                // With no match the user gets a toast, and the adapter still receives the empty
                // list so the rows disappear.
                AppPrefs.showToast(getActivity(), getString(R.string.no_message_found));
            }
            adapter.setItems(itemList);
        }
    }
}
