/*
 * Shows the signed-in user's chats in a recycler list that is filled from one server request.
 * prepareVisible sends a ChatsRequest and its listener either builds a new ChatsAdapter wrapped in
 * a LoadMoreAdapter or, on a refresh, swaps the rows of the existing adapter. It then ends the
 * loading state and shows or hides an empty-state button that retries the load. Each row shows a
 * chat's name, unread count, picture and online dot, and tapping the row opens ChatActivity for
 * that chat.
 */
package io.takers.android.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.takers.android.R;
import io.takers.android.adapters.LoadMoreAdapter;
import io.takers.android.connectivity.ChatsRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.App;
import io.takers.android.parseJsonEntities.requestReplyEntities.ChatEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.ChatsArray;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.ui.activities.ChatActivity;
import io.takers.android.ui.fragments.base.RecyclerFragment;

import java.util.ArrayList;
import java.util.Collections;

public class ChatsFragment extends RecyclerFragment {


    /**
     * Set on each non-refresh load and reused on refresh, so prepareVisible(true) needs an earlier
     * non-refresh load that got chats back.
     */
    private ChatsAdapter adapter;








    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }



    /**
     * Shows progress before sending the request; the listener below dismisses it once the reply
     * arrives.
     */
    @Override
    public void prepareVisible(final boolean refresh) {
        super.prepareVisible(refresh);
        showProgress();

        ChatsRequest req = new ChatsRequest(new ServerSuccessListener() {
            @Override
            public void onSuccessResponse(String responseText, JsonEntity response, int requestId) {
                handleResponse(responseText, (ChatsArray)response,requestId);
            }

            // A null chats array returns right after dismissProgress, so the adapter, offset and
            // empty-state view stay as they were.
            public void handleResponse(String response, ChatsArray chats, int requestId) {
                dismissProgress();
                if(chats.chats == null)
                    return;

                // Adds the number of chats received to the paging offset kept by the base
                // fragment, e.g. 12 chats add 12.
                addOffset(chats.chats.length);

                // A first or retried load installs a new adapter chain, while a refresh keeps the
                // adapters and only replaces the rows and stops the refresh indicator.
                if(!refresh) {
                adapter = new ChatsAdapter(chats.chats);
                loadMoreAdapter = new LoadMoreAdapter(getActivity(),adapter,(RecyclerFragment) self, false);
                recyclerView.setAdapter(loadMoreAdapter);
                }
                else
                {
                    adapter.setChats(chats.chats);
                    stopRefreshing();
                    adapter.notifyDataSetChanged();
                }

                // Ends the load-more state after both branches, so the footer never stays in
                // loading mode after a reply.
                loadMoreAdapter.finishLoading(false);

                // With no rows, the empty-state button offers a retry that runs a full non-refresh
                // load again.
                if(adapter.getItemCount() == 0)
                    showEmptyButton(true, getString(R.string.no_chats), null, this::retry);
                else
                    showEmptyButton(false, null,null,null);
            }

            private void retry(View v)
            {
                prepareVisible(false);
            }
        }, null);
        // The request runs with the hosting activity, so the listener's work depends on the
        // fragment still being attached.
        req.execute(getActivity());

    }

    @Override
    public void onLoadMore() {

    }








    /**
     * Holds the chats in a list copied from the server array and binds one chats_row per chat.
     */
    class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.ChatViewHolder> {

        private ArrayList<ChatEntity> chats;

        ChatsAdapter(ChatEntity[] chats)
        {
            setChats(chats);
        }

        void setChats(ChatEntity[] chats)
        {
            // Builds a fresh list each time, so setChats replaces the rows instead of adding to
            // them.
            this.chats = new ArrayList<>();
            Collections.addAll(this.chats, chats);
        }


        class ChatViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView unreadView;
            public ImageView pictureView;
            public ImageView onlineView;


            ChatViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                unreadView = itemView.findViewById(R.id.unread_messages);
                pictureView = itemView.findViewById(R.id.picture);
                onlineView = itemView.findViewById(R.id.online);

            }
        }

        @Override
        public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRow(parent,viewType);
        }

        @Override
        public void onBindViewHolder(ChatViewHolder holder, int position) {
            bindRow(holder, position);
        }

        @Override
        public int getItemCount() {
            // Caps the row count at 9999, e.g. 10500 chats show as 9999 rows while 40 chats show
            // as 40.
            return Math.min(9999,chats.size());
        }



        public ChatViewHolder createRow(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                                   .inflate(R.layout.chats_row, parent, false);
            ChatViewHolder cvh = new ChatViewHolder(v);
            // RecyclerView does not reuse these holders for other positions, so each row keeps the
            // views and click listener bound for its own chat.
            cvh.setIsRecyclable(false);
            return cvh;
        }

        public void bindRow(ChatViewHolder holder, int position) {

            final ChatEntity chat = chats.get(position);
            holder.nameView.setText(chat.name);

            holder.unreadView.setText(chat.unreadMessages);
            // The unread count arrives as text, and the badge is hidden only when that text is
            // exactly "0".
            holder.unreadView.setVisibility(chat.unreadMessages.equals("0") ? View.GONE : View.VISIBLE);

            // every chat that is not a team chat is a chat with a single user
            boolean isUserChat = !chat.type.equals("team");
            // A user chat links the picture to the user's id and a team chat to the team's id;
            // with no picture a null URL is passed.
            App.bindImageWithClick(holder.pictureView, chat.picture == null ? null : chat.picture.URLs.getMedium(), isUserChat, isUserChat ? chat.userId : chat.teamId);

            // INVISIBLE rather than GONE keeps the dot's space, so rows line up whether or not the
            // chat is online.
            holder.onlineView.setVisibility(chat.online ? View.VISIBLE : View.INVISIBLE);

            // The lambda captures this row's chat and its type, so the click opens the chat that
            // was bound here.
            holder.itemView.setOnClickListener((view)-> openChat(chat, isUserChat, view));

        }


        private void openChat(ChatEntity chat, boolean isUserChat, View v)
        {
            // Passes the same user or team id choice as the picture, so ChatActivity gets the
            // chat's other side.
            ChatActivity.start(getActivity(), chat.chatId, chat.name, chat.picture, isUserChat, isUserChat ? chat.userId : chat.teamId);
        }
    }
}
