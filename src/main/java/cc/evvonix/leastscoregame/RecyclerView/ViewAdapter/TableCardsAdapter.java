/*
 * Shows the cards on the table as images and lets the user pick one by tapping it. A tap raises
 * the card with an animation and records its adapter position in selectedPositions; tapping it
 * again lowers it and removes the record. The hosting PlayActivity's deckSelected flag blocks any
 * pick from the table. Other code reads the pick through getSelectedItems or getSelectedPositions.
 * setUpdatedCardLis replaces the cards and always empties the selection.
 */
package cc.evvonix.leastscoregame.RecyclerView.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import cc.evvonix.leastscoregame.Models.Card;
import cc.evvonix.leastscoregame.PlayActivity;
import cc.evvonix.leastscoregame.R;
import cc.evvonix.leastscoregame.RecyclerView.Diffutils.CardsDiffUtilCallback;
import cc.evvonix.leastscoregame.RecyclerView.ViewHolder.TableCardsViewHolder;
import cc.evvonix.leastscoregame.utils.CommonUtils;

import java.util.ArrayList;

public class TableCardsAdapter extends RecyclerView.Adapter<TableCardsViewHolder> {
	
	private ArrayList<Card> cards = new ArrayList<>();
	/**
	 * Holds adapter positions, not cards. The tap handler lets a new position in only when the
	 * list is empty, so taps alone keep it to at most one entry.
	 */
	private ArrayList<Integer> selectedPositions;
	/**
	 * These two Animation objects are shared by every row instead of being created again for each
	 * tap.
	 */
	private Animation moveUp, moveDown;
	private Context context;
	
	public TableCardsAdapter(ArrayList<Card> cards, Context context) {
		selectedPositions = new ArrayList<>();
		moveUp = AnimationUtils.loadAnimation(context, R.anim.moveup);
		moveDown = AnimationUtils.loadAnimation(context, R.anim.move_down);
		this.context = context;
		this.cards = new ArrayList<>();
		this.cards.addAll(cards);
	}
	
	@NonNull
	@Override
	public TableCardsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_table_image, parent, false);
		return new TableCardsViewHolder(layoutView);
	}
	
	@Override
	public void onBindViewHolder(TableCardsViewHolder holder, int position) {
		Card card = cards.get(position);
		holder.cardImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position is read when the tap happens, not taken from the bind-time position
				// argument, so it is still right after items have moved.
				int tappedIndex = holder.getAdapterPosition();
				// The context is cast to PlayActivity, so this adapter must be created with that
				// activity as its context, or the first tap throws ClassCastException.
				if (((PlayActivity) context).deckSelected) {
					CommonUtils.showErrorToast("Only 1 card can be picked from closed deck or table", context);
				} else if (!selectedPositions.isEmpty() && !selectedPositions.contains(tappedIndex)) {
					CommonUtils.showErrorToast("Only 1 card can be selected from Deck", context);
				} else {
					if (selectedPositions.contains(tappedIndex)) {
						holder.cardImage.startAnimation(moveDown);
						selectedPositions.remove(Integer.valueOf(tappedIndex));
					} else {
						holder.cardImage.startAnimation(moveUp);
						// The position is also stored on the Card object that was bound to this
						// row, so code that holds the card can find where it was picked.
						card.setSelectedCardAndroidPosition(tappedIndex);
						selectedPositions.add(tappedIndex);
						
					}
				}
			}
		});
		CommonUtils.setCardImage(this.context, holder.cardImage, card.getRank(), card.getSuit());
	}
	
	public void setUpdatedCardLis(ArrayList<Card> cards) {
		DiffUtil.Callback diffCallback = new CardsDiffUtilCallback(cards, this.cards);
		DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
		diffResult.dispatchUpdatesTo(this);
		this.cards.clear();
		this.cards.addAll(cards);
		// Stored positions belong to the previous list, so the selection is emptied whenever the
		// cards are replaced.
		this.clearSelectedItems();
	}
	
	/**
	 * Returns the live list, not a copy, so callers that change it change the adapter's selection.
	 */
	public ArrayList<Integer> getSelectedItems() {
		return selectedPositions;
	}
	
	/**
	 * Joins the selected positions into a comma-separated string, counting from 1. For example,
	 * stored positions [0, 3] give "1,4", and an empty selection gives "".
	 */
	public String getSelectedPositions() {
		StringBuilder positions = new StringBuilder();
		for (Integer pos : selectedPositions) {
			System.out.println("Length " + positions.length());
			if (positions.length() > 0) {
				positions.append(",");
			}
			positions.append(pos + 1);
		}
		return positions.toString();
	}
	
	public void clearSelectedItems() {
		selectedPositions.clear();
	}
	
	@Override
	public int getItemCount() {
		return cards.size();
	}
}
