/*
 * Lists the current user's saved QR codes and lets the user view or delete each one. The saved
 * offers live in one preference string: entries are separated by "##", and each entry has
 * "$"-separated fields. CaricaQRinArray parses that string into ListaQrCode, keeping only entries
 * whose file name contains "_<id_utente>_", and binds a fresh OfferteSalvateAdapter to it. A tap
 * on a row's icon goes through OnItemClickListener to onItemClick, which either opens a dialog
 * showing the code's image from the 1piu1QRCODES folder, or confirms a deletion. Deletion hands
 * its file name and a flag to the next reload through shared fields, and that reload removes the
 * entry from preferences.
 */
package com.zenranix.wiplab.zenranix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class OfferteSalvateActivity extends Activity {

	private String logged_as;
	private OfferteSalvateAdapter adapter;
	
	private RelativeLayout back;
	private ImageView qr_code,back_arrow,qrcode_switch;
	private Dialog dialog;
	private String nome_file_cliccato,bonus_attivato_cliccato;
	private ListView list;
	private GifImageView loading_anim;
	private File folder;
	private String nome_file_eliminare,extStorageDirectory,id_utente;
	/**
	 * Position of the row chosen for deletion; it stays -10 until a delete icon is tapped, and the
	 * confirm callback reads it later.
	 */
	private int posizione_da_eliminare = -10;
	/**
	 * Set to "1" only by a confirmed delete; CaricaQRinArray reads it, resets it to "0" and
	 * removes the matching preference entry.
	 */
	private String cancella_offerta = "0";
	private Context context = this;
	private Boolean logged = false;
	/**
	 * Rebuilt from scratch on every reload, and the adapter is built on this same list, so adapter
	 * positions index straight into it.
	 */
	private ArrayList<QrCodeRowModel> ListaQrCode;
	public Typeface font;
	public TextView mail_utente_nav, nome_cognome_nav, titolo_esperienza, titolo_nav, titolo_testata,
			txt_add_offerta, txt_categorie, txt_come_funziona, txt_crediti, txt_dati_aziendali, txt_dati_pers,
			txt_logout, txt_no_qrcode, txt_offerte_salvate, txt_preferiti, txt_recensioni, txt_scan_qrcode,
			txt_scansionate;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			boolean isTablet = getResources().getBoolean(R.bool.isTablet);
			if (isTablet) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		setContentView(R.layout.activity_offerte_salvate);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras(); 
		if(extras != null){
			logged = extras.getBoolean("flag_log");
			logged_as = extras.getString("login_come");
		}
		// Always overwrites the login_come extra read above, so only flag_log is taken from the
		// intent.
		logged_as = HomeActivity.settings.getString("logged_as", null);
		this.id_utente = HomeActivity.settings.getString("id_utente", null);
		
		this.extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		// Every QR image path is built as folder + "/" + file name, both for display and for
		// deletion.
		this.folder = new File(extStorageDirectory, "1piu1QRCODES");

		this.back_arrow = (ImageView) findViewById(R.id.back_arrow);
		this.back_arrow.getBackground().setColorFilter(null);
		
		this.back 		= (RelativeLayout) findViewById(R.id.back);
		this.titolo_testata = (TextView) findViewById(R.id.titolo_testata);
		this.txt_no_qrcode = (TextView) findViewById(R.id.no_qrcode);

		this.list = (ListView) findViewById(R.id.lista_mie_offerte);
		
			
		font = Typeface.createFromAsset(getAssets(), "perfectly amicable.ttf");
		
		SetFont();
			
			// Cheap pre-check on the raw string before parsing: for id_utente "42" it looks for
			// "_42_", the same token CaricaQRinArray requires in a file name.
			if(!HomeActivity.settings.getString("offerte_salvate", null).contains("_"+ id_utente +"_")){
				txt_no_qrcode.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			}else{
				CaricaQRinArray();
				txt_no_qrcode.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);		
			}
		
		ListenerTastoBack();
	}

	public void SetFont()
	{
		titolo_testata.setTypeface(font);	
		txt_no_qrcode.setTypeface(font);		
	}



	/**
	 * Returns to HomeActivity with the login state, then finishes; the 150 ms delayed task clears
	 * the pressed tint set in ListenerTastoBack.
	 */
	public void onBackPressed() {
		Intent i = new Intent(getApplicationContext(), HomeActivity.class);
		i.putExtra("flag_log", logged);
		i.putExtra("login_come", logged_as);
		startActivityForResult(i, 200);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
		Handler handler = new Handler(); 
		handler.postDelayed(new Runnable() { 
			public void run() { 
				runOnUiThread(new Runnable() {
					public void run() {
						back_arrow.getBackground().setColorFilter(null);

					}
				});	            	
			} 
		}, 150); 


	}


	/**
	 * Sends the hardware back key through the same path as the on-screen back area and consumes
	 * the event.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	public void ListenerTastoBack()
	{
		this.back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Darkens the arrow with a MULTIPLY filter as press feedback before navigating
				// away.
				back_arrow.getBackground().setColorFilter(Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);
			onBackPressed();
			}
		});
	}
	
	
	
	/**
	 * Builds one row per QrCodeRowModel in data; getItem returns the position itself, so click
	 * handling reads models from ListaQrCode instead.
	 */
	public class OfferteSalvateAdapter extends BaseAdapter { 

		private ArrayList data;
		private LayoutInflater inflater=null;
		private QrCodeRowModel tempValues;

		public OfferteSalvateAdapter(OfferteSalvateActivity offerteSalvateActivity, 
				ArrayList d) { 
			this.data = d;
			inflater = (LayoutInflater)offerteSalvateActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} 

		public int getCount() { return data.size(); } 
		public Object getItem(int position) { return position; } 
		public long getItemId(int position) { return position; } 


		public View getView(final int position, View convertView, ViewGroup parent) { 

			final Holder holder = new Holder();
			View vi = convertView;
			// Each call inflates a new row view, so the convertView passed in is not reused.
			vi = inflater.inflate(R.layout.riga_offerte_salvate, null);
			holder.background_row = (RelativeLayout) vi.findViewById(R.id.riga_off_salv_cont);
			holder.titolo = (TextView) vi.findViewById(R.id.titolo_esperienza);
			holder.via = (TextView) vi.findViewById(R.id.luogo);
			holder.cancella = (ImageView) vi.findViewById(R.id.canc_off);
			holder.falso_qr = (ImageView) vi.findViewById(R.id.qr_code_offerta);

			holder.titolo.setTypeface(font);
			

			this.tempValues=null;
			// data is the activity's ListaQrCode, so this model matches the one onItemClick later
			// fetches at the same position.
			tempValues = ( QrCodeRowModel ) data.get( position );
			holder.titolo.setText(tempValues.getTitolo());
			holder.via.setText(tempValues.getVia());
			
			// Sets the activity's own field, so a null login becomes "utente_ospite" for the rest
			// of the screen once any row is drawn.
			if(logged_as == null){
				logged_as = "utente_ospite";
			}


			////////////////////////////////////// EVENTI ////////////////////////////////////////////


			
			holder.falso_qr.setOnClickListener(new OnItemClickListener( position, "apri_qr_code"));
			// Both icons capture the row position; the QR image sends "apri_qr_code" and the bin
			// icon sends "cancella".
			holder.cancella.setOnClickListener(new OnItemClickListener( position, "cancella"));
			return vi; 

		} 

		public class Holder { 

			public RelativeLayout background_row;
			public ImageView falso_qr, cancella;
			public TextView titolo, via; 
		} 



		/**
		 * Any action other than "cancella" opens the QR dialog for the row at mPosition.
		 */
		public void onItemClick(int mPosition, String azione) { 

			if(azione.equals("cancella")) {
				posizione_da_eliminare = mPosition;
				AlertDialog.Builder builder = new AlertDialog.Builder(OfferteSalvateActivity.this);
				builder.setMessage("Vuoi eliminare questo QrCode?")
				.setCancelable(false)
				.setNegativeButton("Si", new DialogInterface.OnClickListener() {
					// The confirming "Si" choice sits on the negative button. It deletes the image
					// file first, then reloads; the reload sees cancella_offerta and drops the
					// entry from preferences.
					public void onClick(DialogInterface dialog, int id) {
						cancella_offerta = "1";
						QrCodeRowModel tempValues = ( QrCodeRowModel ) ListaQrCode.get( posizione_da_eliminare );
						nome_file_eliminare = tempValues.getNomeFile();
						File qrcode_da_eliminare = new File(folder+"/"+nome_file_eliminare);
						CancellaQrCodeFile(qrcode_da_eliminare);
						CaricaQRinArray();
						// Scrolls to the row just above the removed one, so removing row 3 selects
						// row 2.
						list.setSelection(posizione_da_eliminare-1);

					}
				})
				.setPositiveButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				final AlertDialog alert = builder.create();
				alert.show();
			}else{
				// Stores the file name and bonus flag in fields because showCustomDialog reads
				// them, not parameters.
				QrCodeRowModel tempValues = ( QrCodeRowModel ) ListaQrCode.get( mPosition );
				nome_file_cliccato = tempValues.getNomeFile();
				bonus_attivato_cliccato = tempValues.getBonusAttivato();
				showCustomDialog(R.layout.alert_qr_code);
			} 
		}  


		/**
		 * Binds one row position and one action string to a click, so the position stays fixed
		 * after the row is drawn.
		 */
		private class OnItemClickListener implements View.OnClickListener{
			private int mPosition;
			private String azione2;

			OnItemClickListener(int position, String azione){
				mPosition = position;
				azione2 = azione;
			}

			@Override
			public void onClick(View arg0) {
				int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
						Manifest.permission.READ_EXTERNAL_STORAGE);
				// A non-zero result means storage read permission is not granted. The request is
				// asynchronous with request code 10, and onItemClick runs right away whatever the
				// user answers.
				if( permissionCheck != 0 )
				{
					ActivityCompat.requestPermissions(OfferteSalvateActivity.this,
							new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
							10);
				}


				onItemClick(mPosition,azione2);
			}
		}

	} 


	protected void showCustomDialog(int layout) {

		dialog = new Dialog(this, android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setCancelable(true);
		dialog.setContentView(layout);
		ImageView btn_chiudi = (ImageView)dialog.findViewById(R.id.close_alert);
		loading_anim = (GifImageView)dialog.findViewById(R.id.loading_anim);
		qr_code = (ImageView)dialog.findViewById(R.id.qr_code);
		qrcode_switch = (ImageView)dialog.findViewById(R.id.qrcode_switch);

		Log.d("LOCALFOLDER", folder + "/" + nome_file_cliccato);
		// Picasso loads the file asynchronously. On success it only hides the loading GIF; on
		// failure it shows a toast and puts the bg_logo drawable in its place.
		Picasso.with(context).load(new File(folder + "/" + nome_file_cliccato)).into(qr_code, new Callback() {

			@Override
			public void onSuccess() {
				loading_anim.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				Toast.makeText(context, "Errore nel caricamento del QrCode", Toast.LENGTH_SHORT).show();
				loading_anim.setVisibility(View.GONE);
				Picasso.with(context).load(R.drawable.bg_logo).into(qr_code);
			}
		});


		TextView txt_usa_qrcode = (TextView)dialog.findViewById(R.id.bonus_txt);


		Typeface font = Typeface.createFromAsset(getAssets(), "perfectly amicable.ttf");
		txt_usa_qrcode.setTypeface(font);
		
		
		// Bonus field "1" shows the "on" switch image; any other value shows "off".
		if(bonus_attivato_cliccato.equals("1")){ 
			qrcode_switch.setBackgroundResource(R.drawable.switchonqr);
		}else{ 
			qrcode_switch.setBackgroundResource(R.drawable.switchoffqr);
		}


		btn_chiudi.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x7f000000));
		dialog.show();
	}


	// Ricarica la lista dei QrCode salvati dell'utente; se una cancellazione
	// e' stata confermata, rimuove prima la riga corrispondente dalle preferenze.

	private void CaricaQRinArray(){

		ListaQrCode = null;
		ListaQrCode = new ArrayList<QrCodeRowModel>();
		
		// Each "##"-separated piece is one saved entry; a trailing "##" yields an empty last
		// piece.
		final String[] array_offerte_salvate = HomeActivity.settings.getString("offerte_salvate", null).split("##");

		
		// The row's position counts only this user's codes: its own stored entry is the one that
		// names its QR code file
		int da_eliminare = -1;
		// Finds the last entry containing "$name$", meaning the name sits as a field between
		// separators. The entry is removed from the stored string together with its trailing "##";
		// String.replace removes every identical occurrence.
		if(cancella_offerta.equals("1")){
			cancella_offerta = "0";
			for(int k = 0; k < array_offerte_salvate.length; k++)
				if(array_offerte_salvate[k].contains("$" + nome_file_eliminare + "$")) da_eliminare = k;
			HomeActivity.settings.edit().putString("offerte_salvate", HomeActivity.settings.getString("offerte_salvate", null).replace(
					array_offerte_salvate[da_eliminare]+"##",""))
			.commit();
			// With no "##" left the stored string holds no entries, so the empty message replaces
			// the list.
			if(!HomeActivity.settings.getString("offerte_salvate", null).contains("##")){
				txt_no_qrcode.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			}
		}
		Log.d("aaaa listaqrcode",HomeActivity.settings.getString("offerte_salvate", null));

		// Parses the array split before the removal, which is why the deleted index is skipped
		// below. Pieces of six characters or fewer, such as empty ones, are ignored.
		for(int i=0; i< array_offerte_salvate.length; i++) {

			if(array_offerte_salvate[i] != null)
				if(array_offerte_salvate[i].length() > 6)
				{
					//row: [titolo]$[nome_file_qr]$[via]$[bonus_attivato]
					final String[] ele = array_offerte_salvate[i].split("\\$");

					final QrCodeRowModel RigaQrCode = new QrCodeRowModel();
					// For "Cena$qr_42_a.png$Centro$1" this gives title "Cena", file "qr_42_a.png",
					// place "Centro" and bonus "1", and the entry is kept for user "42".
					RigaQrCode.setTitolo(ele[0]);
					RigaQrCode.setNomeFile(ele[1]);
					RigaQrCode.setVia(ele[2]);
					RigaQrCode.setBonusAttivato(ele[3]);
					// Skips the entry just removed, since this array was read before the
					// preference was rewritten.
					if(i == da_eliminare)
					{}
					else if(ele[1].contains("_"+ id_utente +"_")){
						ListaQrCode.add(RigaQrCode);
					}

				}
		}

		// A new adapter is created and attached on every reload rather than updating the existing
		// one.
		adapter=new OfferteSalvateAdapter(this, this.ListaQrCode);
		adapter.notifyDataSetChanged();

		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}


	/**
	 * Deletes recursively: each child of a directory is removed before the directory, since
	 * File.delete fails on a non-empty directory.
	 */
	void CancellaQrCodeFile(File fileOrDirectory) { 

		if (fileOrDirectory.isDirectory())  
			for(File child : fileOrDirectory.listFiles()) 
				CancellaQrCodeFile(child); 
		fileOrDirectory.delete(); 

	} 


}
