/*
 * Shows lookup results in a RecyclerView. onCreateViewHolder inflates item_folio and FolioHolder
 * finds its four TextViews; onBindViewHolder then copies the item at each position into them. The
 * list is kept by reference, so the row count always follows it.
 */
package consulta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltatec.R;

import java.util.List;

/**
 * Shows the results of a folio lookup, one row per result with its folio, status, internal
 * office and comments.
 */
public class FolioResultsAdapter extends RecyclerView.Adapter<FolioResultsAdapter.FolioHolder> {
    private final Context context;
    private final List<FolioItem> items;

    public FolioResultsAdapter(Context context, List<FolioItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FolioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's own parameters apply.
        return new FolioHolder(LayoutInflater.from(context).inflate(R.layout.item_folio, parent, false));
    }

    @Override
    public void onBindViewHolder(FolioHolder holder, int position) {
        FolioItem item = items.get(position);
        holder.folio.setText(item.folio);
        holder.estatus.setText(item.estatus);
        holder.contraloria.setText(item.nombreContraloria);
        holder.comentarios.setText(item.comentarios);
    }

    static class FolioHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so rebinding a recycled row skips findViewById.
         */
        final TextView folio, estatus, contraloria, comentarios;

        FolioHolder(View itemView) {
            super(itemView);
            folio = itemView.findViewById(R.id.text_view_folio);
            estatus = itemView.findViewById(R.id.text_view_estatus);
            contraloria = itemView.findViewById(R.id.text_view_contraloria);
            comentarios = itemView.findViewById(R.id.text_view_comentarios);
        }
    }
}
