package com.dorsatix.albaranesplus;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorsatix.albaranesplus.model.Obj_Configuracion;

/**
 * Adaptadores de las listas de la aplicación.
 */
public class Contracts {

    /**
     * Adaptador del RecyclerView de ListadoAlbaranesNew sobre el cursor de AlbaranDAO.getCursor
     * (_id, fecha_creacion, num_albaran, es_firmado, nombre). Cada fila guarda el _id del albarán
     * en su tag; una pulsación larga no consumida abre el menú contextual registrado en la lista.
     */
    public static class AlbaranAdapter extends RecyclerView.Adapter<AlbaranAdapter.AlbaranHolder> {

        private final Context context;
        private Cursor cursor;
        private View.OnClickListener onClickListener;
        private View.OnLongClickListener onLongClickListener;

        static class AlbaranHolder extends RecyclerView.ViewHolder {
            TextView txtNumero, txtFecha, txtCliente, txtFirmado;

            AlbaranHolder(View v) {
                super(v);
                txtNumero = (TextView) v.findViewById(R.id.txt_num_albaran);
                txtFecha = (TextView) v.findViewById(R.id.txt_fecha);
                txtCliente = (TextView) v.findViewById(R.id.txt_cliente);
                txtFirmado = (TextView) v.findViewById(R.id.txt_firmado);
            }
        }

        public AlbaranAdapter(Context context, Cursor cursor) {
            this.context = context;
            this.cursor = cursor;
        }

        public void setOnClickListener(View.OnClickListener listener) {
            onClickListener = listener;
        }

        public void setOnLongClickListener(View.OnLongClickListener listener) {
            onLongClickListener = listener;
        }

        public int getIDFromView(View v) {
            return (Integer) v.getTag();
        }

        public void swapCursor(Cursor newCursor) {
            if (cursor != null && cursor != newCursor) {
                cursor.close();
            }
            cursor = newCursor;
            notifyDataSetChanged();
        }

        @Override
        public AlbaranHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.fila_albaran, parent, false);
            v.setOnClickListener(onClickListener);
            v.setOnLongClickListener(onLongClickListener);
            return new AlbaranHolder(v);
        }

        @Override
        public void onBindViewHolder(AlbaranHolder holder, int position) {
            cursor.moveToPosition(position);
            holder.itemView.setTag(cursor.getInt(cursor.getColumnIndex("_id")));
            holder.txtNumero.setText(context.getString(R.string.list_alb_numero) + cursor.getString(cursor.getColumnIndex("num_albaran")));
            holder.txtFecha.setText(Obj_Configuracion.DateTransformDBToIU(cursor.getString(cursor.getColumnIndex("fecha_creacion"))));
            holder.txtCliente.setText(cursor.getString(cursor.getColumnIndex("nombre")));
            holder.txtFirmado.setText(cursor.getInt(cursor.getColumnIndex("es_firmado")) == 1 ? R.string.lbl_firmado : R.string.lbl_sin_firmar);
        }

        @Override
        public int getItemCount() {
            return cursor == null ? 0 : cursor.getCount();
        }
    }
}
