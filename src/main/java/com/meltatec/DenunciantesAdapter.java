package com.meltatec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows a list of strings, each row with a remove button. The list passed in is stored as-is, so
 * removals also shrink the caller's list.
 */
public class DenunciantesAdapter extends RecyclerView.Adapter<DenunciantesAdapter.RemovableItemHolder> {
    private List<String> items;
    private Context context;

    DenunciantesAdapter(Context context, List<String> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RemovableItemHolder holder, final int position) {
        holder.textView.setText(items.get(position));
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's current position, not the one it had when bound: rows move as others
                // are removed, and a row already on its way out has none.
                int position = holder.getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The item is removed from the list before the two calls that follow. That way
                // getItemCount already reflects the new size when they run.
                items.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, items.size());
            }
        });
    }

    @Override
    public RemovableItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Crea una nueva vista inflando el archivo xml del componente.
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToParent is false because RecyclerView adds the view itself. Passing parent keeps
        // the layout params of custom_view's root.
        View v = inflater.inflate(R.layout.custom_view, parent, false);
        return new RemovableItemHolder(v);
    }

    static class RemovableItemHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageButton removeButton;

        /**
         * custom_view must contain the ids tv and ib_remove. Otherwise these fields stay null and
         * binding throws.
         */
        RemovableItemHolder(View itemView) {
            super(itemView);
            // Encuentra las vistas del tipo TextView e ImageButton por su ID.
            textView = itemView.findViewById(R.id.tv);
            removeButton = itemView.findViewById(R.id.ib_remove);
        }
    }
}
