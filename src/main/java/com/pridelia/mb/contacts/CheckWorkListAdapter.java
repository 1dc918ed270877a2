/*
 * Adapter that shows CheckWorkItem rows, each with its content text, a reformatted date and an
 * image. The image comes from a "_mini" thumbnail in the app files directory if that file exists.
 * Otherwise it is loaded through ImageLoader from the item's image path, and when that path is
 * null a default drawable is used. The list given to the constructor or to setList is kept by
 * reference, so addList, clearList and removeItem change the caller's list directly. fragPosition
 * is only stored, and it is read back through its getter.
 */
package com.pridelia.mb.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelia.mb.app.AppContext;
import com.pridelia.mb.checkwork.CheckWorkItem;
import com.pridelia.mb.utils.ImageLoader;
import com.saas.mainpage.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class CheckWorkListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * A single holder field shared by the adapter and reassigned on every getView call.
	 */
	private ViewHolder holder;
	private List<CheckWorkItem> list;
	private int fragPosition;
	private Bitmap bm=null;
	private Context context;
	private String path=null;
	public CheckWorkListAdapter(Context context, List items) {
		this.context=context;
		layoutInflater = LayoutInflater.from(context);
		list = items;
	}

	public void removeItem(int position) {
		// The check guards only an empty list; a position outside the list's range still throws.
		if (list.size() > 0)
			list.remove(position);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.checkwork_item2, null);
			holder=new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.img = (ImageView) convertView.findViewById(R.id.checkwork_img);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		CheckWorkItem item = list.get(position);
		int i,j;
		path=item.getImgsrc();
		String url_mini_path="";
		String url_filename="";
		String url_minitype="";
		String url_firstfilename="";
		String mini_img="";
		// Builds the local thumbnail name. For example, ".../pic.jpg" gives "pic", ".jpg" and then
		// "pic_mini.jpg" in the app files dir. A path with no "." after its last "/" gets an
		// empty extension.
		if(path!=null){
			i=path.lastIndexOf("/");
			j=path.lastIndexOf(".");
			if(j<=i) j=path.length();
			url_filename=path.substring(i+1, j);
			url_minitype=path.substring(j);
			url_firstfilename=url_filename+"_mini";
			mini_img=url_firstfilename+url_minitype;
			url_mini_path=context.getFilesDir()+"/"+mini_img;
			File file=new File(url_mini_path);
			// Only when the thumbnail file is missing is the original image path passed to
			// ImageLoader for this row's ImageView.
			if(!file.exists()){
				ImageLoader imageLoder = new ImageLoader(AppContext.getInstance());
				imageLoder.loadImage(path, holder.img);
			}else{
				Bitmap bm = BitmapFactory.decodeFile(url_mini_path);
				holder.img.setImageBitmap(bm);
			}
		}else{
			// With no image path, the messages drawable is set, which also replaces any image left
			// on a reused row.
			holder.img.setImageResource(R.drawable.messages);
		}
		// Input must match yyyy-MM-dd'T'HH:mm:ss and is shown as yyyy-MM-dd HH:mm, dropping
		// seconds. On a parse failure the date string is shown as it is.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		holder.content.setText(item.getContent());
		try { 
		    Date d = sdf.parse(item.getDate()); 
		    SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		    holder.date.setText(sdf1.format(d)); 
		} catch (ParseException e){ 
		    holder.date.setText(item.getDate());
		    e.printStackTrace(); 
		}
		return convertView;
	}
	private class ViewHolder {
		TextView title;
		TextView date;
		TextView content;
		TextView id;
		ImageView img;
	}

	/**
	 * Replaces the list reference itself rather than copying it into the current list.
	 */
	public void setList(List<CheckWorkItem> list,int fragPosition) {
		this.list = list;
		this.fragPosition = fragPosition;
	}

	public void addList(List<CheckWorkItem> list) {
		this.list.addAll(list);
	}

	public void clearList() {
		this.list.clear();
	}

	public List<CheckWorkItem> getList() {
		return list;
	}

	public int getFragPosition() {
		return fragPosition;
	}

	public void setFragPosition(int fragPosition) {
		this.fragPosition = fragPosition;
	}
}
