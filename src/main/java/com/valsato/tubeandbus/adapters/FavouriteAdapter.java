/*
 * Shows the user's saved bus and tube stops as rows and, in edit mode, lets the user delete,
 * rename or reorder them. Each row is formatted by type: bus rows show the name with its
 * indicator, the direction and the routes, and any other type is drawn as tube with name, lines
 * and zone. Delete and rename change storage through the bus or tube favourites controller, then
 * post a message to the owner's Handler with the code in arg1 and a position in arg2. Moves are
 * only reported to the owner, never stored here. The edit-mode flag is read in getView, so a
 * change shows only once rows are rebuilt.
 */
package com.valsato.tubeandbus.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsato.tubeandbus.BusFavouritesController;
import com.valsato.tubeandbus.FavouriteControllerHelper;
import com.valsato.tubeandbus.R;
import com.valsato.tubeandbus.TubeFavouritesController;
import com.valsato.tubeandbus.constants.Constants;
import com.valsato.tubeandbus.vo.FavouriteVO;

import java.util.ArrayList;

/**
 * FavouritesAdapter: Context context, ArrayList<FavouriteVO> favouriteVOList, Handler handler
 * @extends ArrayAdapter<FavouriteVO>
 * @description Displays provided list of stop codes in their appropriate list view position;
 * has option to show delete button
 */
public class FavouriteAdapter extends ArrayAdapter<FavouriteVO> {

    private Context context; //Parent context
    private ArrayList<FavouriteVO> favouriteVOList; //List of favourite stops
    /**
     * Every button action ends by posting to this Handler, so it must be non-null before any
     * button is tapped.
     */
    private Handler handler; //Reference to parent handler for sending messages
    /**
     * Starts as false, so a new adapter shows plain rows until showDeleteButton(true) is called.
     */
    private boolean showDeleteButton; //Sets visibility of the button

    /**
     * FavouritesAdapter Context context, ArrayList<FavouriteVO> $favouriteVOList, Handler _handler
     * @description fills list with details of stop codes bus stops. Adds event listeners to delete button
     */
    public FavouriteAdapter(Context _context, ArrayList<FavouriteVO> $favouriteVOList, Handler _handler) {

        super(_context, R.layout.favourite_adapter_layout, $favouriteVOList);

        context = _context;
        favouriteVOList = $favouriteVOList;
        handler = _handler;
    }

    /**
     * showDeleteButton boolean value
     */
    public void showDeleteButton(boolean value) {

        // Only the flag is stored here; rows already on screen keep their old buttons until
        // getView builds them again.
        showDeleteButton = value;
    }

    /**
     * isDeleteButtonShowing
     * @returns Boolean
     */
    public boolean isDeleteButtonShowing() {

        return showDeleteButton;
    }

    /**
     * OVERIDDEN getView int position, View $convertView, ViewGroup parent
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View favouriteView = null;

        // Each call inflates a fresh row instead of reusing the given view, so no listeners or
        // visibility settings from an earlier row carry over.
        favouriteView = inflater.inflate(R.layout.favourite_adapter_layout, null);

        FavouriteVO favouriteVO = favouriteVOList.get(position);

        FrameLayout frameMain = (FrameLayout)favouriteView.findViewById(R.id.frameMain);

        // Even positions, counting from 0, get the alternate background to stripe the list.
        if(position%2 == 0)
            frameMain.setBackgroundResource(R.drawable.odd_list_view_selector);

        // Type matching here is case-sensitive, while the remove and insert helpers ignore case.
        // Any type other than the bus constant is drawn as tube.
        if(favouriteVO.favouriteType.equals(Constants.BUS_FAVOURITE_TYPE)) {
            formatBusFavourite(favouriteVO, favouriteView);
        }
        else {
            formatTubeFavourite(favouriteVO, favouriteView);
        }

        // Edit mode shows all four action buttons and hides the type icon. Both move buttons use
        // the same listener class, which tells them apart by view id.
        if(showDeleteButton) {
            Button removeButton = (Button)favouriteView.findViewById(R.id.favouriteDeleteButton);
            removeButton.setOnClickListener(new RemoveButtonClickListener(favouriteVO.stopCode, favouriteVO.favouriteType));
            removeButton.setVisibility(View.VISIBLE);

            Button editButton = (Button)favouriteView.findViewById(R.id.favouriteEditButton);
            editButton.setOnClickListener(new EditButtonClickListener(favouriteVO));
            editButton.setVisibility(View.VISIBLE);

            Button moveUpButton = (Button)favouriteView.findViewById(R.id.favouriteMoveUpButton);
            moveUpButton.setOnClickListener(new MoveFavouriteButtonClickListener(favouriteVO));
            moveUpButton.setVisibility(View.VISIBLE);

            Button moveDownButton = (Button)favouriteView.findViewById(R.id.favouriteMoveDownButton);
            moveDownButton.setOnClickListener(new MoveFavouriteButtonClickListener(favouriteVO));
            moveDownButton.setVisibility(View.VISIBLE);

            ImageView imageView = (ImageView)favouriteView.findViewById(R.id.adapterIcon);
            imageView.setVisibility(View.GONE);
        }

        return favouriteView;
    }

    private void formatBusFavourite(FavouriteVO favouriteVO, View favouriteView) {

        ImageView imageView = (ImageView)favouriteView.findViewById(R.id.adapterIcon);

        TextView favouriteNameTextview = (TextView)favouriteView.findViewById(R.id.favouriteNameTextview);
        TextView towardsTextview = (TextView)favouriteView.findViewById(R.id.favouriteTowardsTextview);
        TextView routesTextview = (TextView)favouriteView.findViewById(R.id.favouriteRoutesTextview);

        imageView.setImageResource(R.drawable.bus_icon);

        String indicator;
        // An empty indicator and the literal text "null" both count as missing; otherwise the
        // indicator is added in brackets, as in "Church Road (B)".
        if(favouriteVO.indicator.equals("null") || favouriteVO.indicator.equals(""))
            indicator = "";
        else
            indicator = " (" + favouriteVO.indicator + ")";

        // A custom name replaces the stop name entirely, so the indicator is not shown with it.
        if(favouriteVO.editedName.equals(FavouriteControllerHelper.NO_EDITED_NAME)) {
            favouriteNameTextview.setText(favouriteVO.name + indicator);
        }
        else {
            favouriteNameTextview.setText(favouriteVO.editedName);
        }

        // A null, empty or literal "null" direction falls back to the generic text.
        if(favouriteVO.towards != null && !favouriteVO.towards.equals("") && !favouriteVO.towards.equals("null"))
            towardsTextview.setText("Towards " + favouriteVO.towards);
        else
            towardsTextview.setText("Towards various destinations");

        routesTextview.setText("Routes " + favouriteVO.routes);
    }

    private void formatTubeFavourite(FavouriteVO favouriteVO, View favouriteView) {

        ImageView imageView = (ImageView)favouriteView.findViewById(R.id.adapterIcon);

        TextView favouriteNameTextview = (TextView)favouriteView.findViewById(R.id.favouriteNameTextview);
        TextView towardsTextview = (TextView)favouriteView.findViewById(R.id.favouriteTowardsTextview);
        TextView routesTextview = (TextView)favouriteView.findViewById(R.id.favouriteRoutesTextview);

        imageView.setImageResource(R.drawable.tube_icon);

        if(favouriteVO.editedName.equals(FavouriteControllerHelper.NO_EDITED_NAME)) {
            favouriteNameTextview.setText(favouriteVO.name);
        }
        else {
            favouriteNameTextview.setText(favouriteVO.editedName);
        }

        // For tube favourites the routes field holds the lines and the indicator field holds the
        // zone, shown as "Zone " plus that value.
        routesTextview.setText("Lines: " + favouriteVO.routes);

        towardsTextview.setText("Zone " + favouriteVO.indicator);
    }

    /**
     * Returns the same list given to the constructor, so changes made through it show on the next
     * getView.
     */
    public ArrayList<FavouriteVO> getFavouriteList() {
        return favouriteVOList;
    }

    @Override
    public int getCount() {
        return favouriteVOList.size();
    }

    @Override
    public FavouriteVO getItem(int position) {
        return favouriteVOList.get(position);
    }

    /**
     * Picks the bus or tube controller by type, ignoring case. updatePositions is passed through
     * unchanged: true on delete, and false when a rename stores the record again.
     */
    private void removeFavourite(String stopCode, String type, Boolean updatePositions) {

        if(type.equalsIgnoreCase(Constants.BUS_FAVOURITE_TYPE))
            BusFavouritesController.removeFavourite(context, stopCode, updatePositions);
        else
            TubeFavouritesController.removeFavourite(context, stopCode, updatePositions);
    }

    private void insertFavourite(FavouriteVO favouriteVO, Boolean updatePositions) {
        String favouriteString;

        // Builds the record the controllers store, with fields joined by "|". A bus record has six
        // fields: stop code, name, indicator, routes, towards and edited name. A tube record
        // leaves out towards and has five.
        if(favouriteVO.favouriteType.equalsIgnoreCase(Constants.BUS_FAVOURITE_TYPE)) {
            favouriteString = favouriteVO.stopCode + "|" + favouriteVO.name + "|" + favouriteVO.indicator + "|" + favouriteVO.routes + "|" + favouriteVO.towards + "|" + favouriteVO.editedName;
            BusFavouritesController.storeFavourite(context, favouriteString, updatePositions);
        }
        else {
            favouriteString = favouriteVO.stopCode + "|" + favouriteVO.name + "|" + favouriteVO.indicator + "|" + favouriteVO.routes + "|" + favouriteVO.editedName;
            TubeFavouritesController.storeFavourite(context, favouriteString, updatePositions);
        }

    }

    /**
     * obtainMessage takes a Message already targeted at this handler, so sendMessage delivers it
     * to the owner's handleMessage on the handler's thread.
     */
    private void sendMessage(int messageCode, int position) {

        // The message code goes in arg1, not in msg.what. arg2 carries a position, or -1 when
        // there is none.
        Message msg = handler.obtainMessage();
        msg.arg1 = messageCode;
        msg.arg2 = position;

        handler.sendMessage(msg);
    }

    /**
     * Holds the stop code and type of its row, so a confirmed delete removes only that favourite.
     */
    private class RemoveButtonClickListener implements View.OnClickListener {

        private String code;
        private String type;

        public RemoveButtonClickListener(String favouriteCode, String favouriteType) {

            code = favouriteCode;
            type = favouriteType;
        }

        public void onClick(View v) {

            showAreYouSurePrompt();
        }

        private void showAreYouSurePrompt() {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The prompt cannot be cancelled, so neither back nor a tap outside dismisses it; the
            // user must pick Yes or No.
            builder.setMessage("Are you sure you wish to delete this favourite?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            // Removes the favourite and then sends FAVOURITE_REMOVED so the owning
                            // view reloads.
                            removeFavourite(code, type, true); //Remove favourite
                            sendMessage(Constants.FAVOURITE_REMOVED, -1); //Update view
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            // No only closes the dialog; nothing is stored or sent.
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Keeps a reference to the row's favourite. On commit the listener changes editedName on that
     * same object before storing it again, so the list's entry holds the new name too.
     */
    private class EditButtonClickListener implements View.OnClickListener {

        private FavouriteVO favouriteVO;

        public EditButtonClickListener(FavouriteVO favouriteVO) {

            this.favouriteVO = favouriteVO;
        }

        public void onClick(View v) {

            showEditFavouritePrompt();
        }

        /**
         * showEditFavouritePrompt
         */
        public void showEditFavouritePrompt() {

            // A plain Dialog with a custom layout lets the user type the new name.
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.edit_favourite_popup);

            TextView textview = (TextView)dialog.findViewById(R.id.edit_textView);
            textview.setText(R.string.edit_favourite_text);

            final EditText editText = (EditText)dialog.findViewById(R.id.editEditText);

            // An existing custom name is offered for editing, while the no-custom-name marker
            // appears as an empty box.
            if(favouriteVO.editedName.equals(FavouriteControllerHelper.NO_EDITED_NAME))
                editText.setText("");
            else
                editText.setText(favouriteVO.editedName);

            Button commitButton = (Button)dialog.findViewById(R.id.commit_button);
            commitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Editable editedName = editText.getText();
                    // "|" separates the stored fields, so it is left out of the name.
                    String name = editedName.toString().replace("|", "");

                    // After stripping, a name made only of "|" characters becomes empty and is
                    // refused, while "Home|Work" is stored as "HomeWork". The dialog stays open
                    // when a name is refused.
                    if(name.equals("")) {
                        Toast.makeText(context, "Please enter a name", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The edit is saved by removing the record and then storing it again, both
                        // without updating positions. The removal has to come first so the stop
                        // is not stored twice. FAVOURITE_EDITED then asks the view to refresh.
                        favouriteVO.editedName = name;
                        removeFavourite(favouriteVO.stopCode, favouriteVO.favouriteType, false);
                        insertFavourite(favouriteVO, false);
                        sendMessage(Constants.FAVOURITE_EDITED, -1); //Update favourite view
                        dialog.cancel();
                    }
                }
            });

            dialog.show();
        }
    }

    /**
     * Reports the position stored on the favourite rather than the row index, so the owner
     * receives the position saved with that favourite.
     */
    private class MoveFavouriteButtonClickListener implements View.OnClickListener {

        private FavouriteVO favouriteVO;

        public MoveFavouriteButtonClickListener(FavouriteVO favouriteVO) {

            this.favouriteVO = favouriteVO;
        }

        public void onClick(View clickedView) {

            // One listener class serves both move buttons, and the button id decides the
            // direction. Either message carries the favourite's stored position.
            switch(clickedView.getId()) {

                // A view id that matches neither move button sends no message.
                case R.id.favouriteMoveUpButton:
                    sendMessage(Constants.FAVOURITE_MOVE_UP, favouriteVO.position);
                    break;
                case R.id.favouriteMoveDownButton:
                    sendMessage(Constants.FAVOURITE_MOVE_DOWN, favouriteVO.position);
                    break;

            }
        }
    }
}
