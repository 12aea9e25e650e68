/*
 * Shows cards as short text labels in a list, coloured red or black from the card's colour. A card
 * whose text is "CL" shows an image instead, and a null entry leaves its slot blank. Cards come in
 * either as SimpleCard objects or as Card objects, which the constructor converts with
 * toSimpleCard.
 */
package cc.evvonix.leastscoregame.RecyclerView.ViewAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cc.evvonix.leastscoregame.Models.Card;
import cc.evvonix.leastscoregame.Models.Player;
import cc.evvonix.leastscoregame.Models.SimpleCard;
import cc.evvonix.leastscoregame.R;
import cc.evvonix.leastscoregame.RecyclerView.ViewHolder.TextCardHolder;

import java.util.ArrayList;

public class TextCardAdapter extends RecyclerView.Adapter<TextCardHolder> {
	
	private ArrayList<SimpleCard> cards = new ArrayList<>();
	private Context context;
	
	public TextCardAdapter(ArrayList<SimpleCard> cards, Context context) {
		this.context = context;
		this.cards = new ArrayList<>();
		this.cards.addAll(cards);
	}
	
	/**
	 * ArrayList<SimpleCard> and ArrayList<Card> erase to the same type, so the extra boolean is
	 * what gives this constructor a signature distinct from the first one.
	 */
	public TextCardAdapter(ArrayList<Card> cards, Context context, boolean isHistoryItem) {
		this.context = context;
		this.cards = new ArrayList<>();
		for (Card card : cards){
			this.cards.add(card.toSimpleCard());
		}
	}
	
	@NonNull
	@Override
	public TextCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View layoutView =
			LayoutInflater.from(parent.getContext()).inflate(R.layout.text_view_recyler, parent, false);
		return new TextCardHolder(layoutView, this.context);
	}
	
	@Override
	public void onBindViewHolder(TextCardHolder holder, int position) {
		SimpleCard card = cards.get(position);
		// A null entry still takes up its slot. INVISIBLE keeps the row's space in the layout,
		// while the deck image is hidden completely.
		if (card == null) {
			holder.deckImg.setVisibility(View.GONE);
			holder.layoutView.setVisibility(View.INVISIBLE);
		} else {
			holder.layoutView.setVisibility(View.VISIBLE);
			// Any colour other than exactly "red" is drawn black.
			boolean isRed = card.getColor().equals("red");
			holder.rctextView.setTextColor(isRed ? Color.RED : Color.BLACK);
			// "CL" shows the deck image with empty text. Every other value is shown as text and
			// hides the image, so a recycled row doesn't keep a stale image.
			if (card.getCard().equals("CL")) {
				holder.deckImg.setVisibility(View.VISIBLE);
				holder.rctextView.setText("");
			} else {
				holder.deckImg.setVisibility(View.GONE);
				holder.rctextView.setText(card.getCard());
			}
		}
	}
	
	public void setUpdatedCardLis(ArrayList<Player> cards) {
	
	}
	
	@Override
	public int getItemCount() {
		return cards.size();
	}
}
