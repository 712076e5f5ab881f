/*
 * Fragment showing point of interest photos as a horizontal thumbnail strip above a ViewPager
 * whose pages get full images downloaded from URLs. onCreateView collects, for each POI with a
 * "foto" tag, each URL whose matching raw resource exists, so photos, arrayNode and the thumbnail
 * data stay in the same order and one position indexes all three. Selecting a page, or tapping the
 * thumbnail already shown, starts LoadImage, which shows a progress dialog, downloads in the
 * background and puts the result into the pager page tagged with imagePreview. updatedFrame
 * records per position whether a page already holds a download; the pager adapter clears it when a
 * page is created or destroyed.
 */
package eu.norbevia;

import adapter.Const;
import adapter.HorizontalListView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import br.zuq.osm.parser.model.OSMNode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class PhotoGalleryActivity extends Fragment{
	
	ViewPager mainImageViewPager;
	ImageViewPageAdapter pageAdapter;
	
	/**
	 * Static, so shared by all instances; loadImg replaces it on every call, and the fallback
	 * image in loadImg, the timeout and LoadImage's failure paths is set on this view.
	 */
	static ImageView mainImageView;
	/**
	 * Pager position currently shown; LoadImage reads it when it finishes, not when it starts, to
	 * pick the page and flag.
	 */
	int imagePreview;
	/**
	 * Id of the drawable "photo_1", or 0 if no such resource exists; sent to OnlyImageActivity
	 * under "img".
	 */
	int imageSelected;
	String imageNameSel;
	
	ArrayList<OSMNode> arrayNode;
	
	
	ProgressDialog pd;
	
	ArrayList<String> photos;
	/**
	 * Per position, true once that page shows a downloaded image; its length is photos.size() when
	 * first created.
	 */
	boolean[] updatedFrame;
	
	public void onDestroy() {
		super.onDestroy();
		System.out.println("ondestroy");
		System.gc();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		imagePreview=0;
		
		imageSelected = this.getResources().getIdentifier("photo_1", "drawable", "eu.norbevia");
		
		View mainView = inflater.inflate(R.layout.photogallery_view, container, false);
		
		mainImageViewPager = (ViewPager) mainView.findViewById(R.id.ImageButton01);
		
		ArrayList<ArrayMap<String,Object>> data = new ArrayList<ArrayMap<String,Object>>();
		
		photos = new ArrayList<String>();
		arrayNode = new ArrayList<OSMNode>();
		
		// The "foto" tag is split on "___" into URLs; URL i is kept only if a raw resource named
		// after the "source" tag exists, e.g. source "p" with three URLs checks "p", "p_1" and
		// "p_2".
		for(OSMNode osmNode : Const.getPointOfInterest(this.getResources())){
			String source = osmNode.tags.get("source");
			if(osmNode.tags.get("foto")!=null){
				String[] icons = osmNode.tags.get("foto").split("___");
				
				for(int i=0; i<icons.length; i++){
					int ico;
					if(i==0){
						ico = this.getResources().getIdentifier(source, "raw", "eu.norbevia");
					}else{
						ico = this.getResources().getIdentifier(source+"_"+i, "raw", "eu.norbevia");
					}
					
					// An id of 0 means no such resource, so that URL is dropped from all three
					// lists at once, keeping them aligned.
					if(ico!=0){
						arrayNode.add(osmNode);
						photos.add(icons[i]);
						
						ArrayMap<String, Object> poiMap = new ArrayMap<String, Object>();
						
						poiMap.put("icona", ico);
						
						data.add(poiMap);
					}
				}
			}
		}
		
		// SimpleAdapter puts the int under "icona" into the mapButton view of each item as an
		// image resource.
		String[] from = {"icona"};
		int[] to = {R.id.mapButton};
		
		SimpleAdapter adapter = new SimpleAdapter(getActivity().getApplicationContext(), data, R.layout.photogallery_item, from, to);
		
		((HorizontalListView)mainView.findViewById(R.id.imageGallery)).setAdapter(adapter);
		((HorizontalListView)mainView.findViewById(R.id.imageGallery)).setOnItemClickListener(
				new AdapterView.OnItemClickListener(){
				// Tapping a different thumbnail only moves the pager, whose onPageSelected then
				// starts the load; tapping the one already shown retries the download if its page
				// has no image yet.
				public void onItemClick(AdapterView<?> parent, View view, int position, long id){
					
					if(PhotoGalleryActivity.this.imagePreview!=position){
						PhotoGalleryActivity.this.imagePreview = position;
						mainImageViewPager.setCurrentItem(PhotoGalleryActivity.this.imagePreview);
					}else{
						if(!updatedFrame[position]){
							loadImg(photos.get(position));
						}
					}
				}
		});
		
		pageAdapter= new ImageViewPageAdapter(getActivity());
		mainImageViewPager.setAdapter(pageAdapter);
		mainImageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			
			@Override
			public void onPageSelected(int position) {
				PhotoGalleryActivity.this.imagePreview=position;
				if(!updatedFrame[PhotoGalleryActivity.this.imagePreview]){
					loadImg(photos.get(PhotoGalleryActivity.this.imagePreview));
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		// Built only on the first view creation of this instance; Java already fills a new boolean
		// array with false.
		if(updatedFrame==null){
			updatedFrame = new boolean[photos.size()];
			for(int i=0; i<photos.size(); i++){
				updatedFrame[i]=false;
			}
		}
		
		// With no photos the pager stays empty and nothing is downloaded.
		if(photos.size()>0){
			
			loadImg(photos.get(0));
			
		}
		
		return mainView;
	}

	/**
	 * Without a connection it shows the fallback image and a toast and starts no download.
	 */
	public void loadImg(String photo){
			mainImageView = new ImageView(getActivity());
		
			mainImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mainImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
			if(Const.haveInternet(getActivity())){
				mainImageView.setImageResource(R.drawable.black);
				loadImageTrd(photo);
			}else{
				mainImageView.setImageResource(R.drawable.photo_non_disp);
				Toast.makeText(getActivity(), "nessuna connesione internet disponibile", Toast.LENGTH_LONG).show();
			}
		
	}
	
	/**
	 * The Handler runs the timeout on the calling thread after 12000 ms and acts only if the task
	 * is still RUNNING, so a finished download is untouched. A cancelled task does not reach
	 * onPostExecute, which is why the timeout dismisses the dialog itself.
	 */
	public void loadImageTrd(String url){
		final LoadImage load = new LoadImage();
		load.execute(url);
		
		// give up on the download after 12 seconds
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			public void run(){
				if(load.getStatus()==AsyncTask.Status.RUNNING){
					load.cancel(true);
					Toast.makeText(getActivity(), "immagine non disponibile", Toast.LENGTH_LONG).show();
					PhotoGalleryActivity.mainImageView.setImageResource(R.drawable.photo_non_disp);
					
					pd.dismiss();
				}
			}
		}, 12000);
		
	}

	/**
	 * Each page is an ImageView tagged with its position that shows the fallback image until a
	 * download replaces it.
	 */
	private class ImageViewPageAdapter extends PagerAdapter {
		
		Activity act;
		
		public ImageViewPageAdapter(Activity act){
			super();
			this.act = act;
		}
		
		@Override
        public int getCount() {
			return photos.size();
        }
        
        @Override
        public Object instantiateItem(View collection, int position) {
			
			// A new page has no download yet, so a page rebuilt after being destroyed is fetched
			// again when selected.
			PhotoGalleryActivity.this.updatedFrame[position]=false;
			
			ImageView mainImageView = new ImageView(act);
		
			mainImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mainImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			mainImageView.setImageResource(R.drawable.photo_non_disp);
			
			// The tag is the boxed Integer position; findViewWithTag matches by equals, so
			// imagePreview finds this page.
			mainImageView.setTag(position);
			
			((ViewPager) collection).addView(mainImageView,0);
			
			return mainImageView;
		}
		
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own key objects, as instantiateItem returns the view itself.
            return view==object;
        }
        
        @Override
        public void destroyItem(View container, int position, Object object) {
           ((ViewPager) container).removeView((View) object);
		   PhotoGalleryActivity.this.updatedFrame[position] = false;
        }
		
        @Override
        public Parcelable saveState() {
            // Returning null means the pager saves no adapter state.
            return null;
        }
	}
	
	/**
	 * Takes a URL string and yields the decoded Drawable, or null on any failure.
	 */
	private class LoadImage extends AsyncTask<String, Void, Drawable> {
		
		// Each download's own outcome, read by the click listener of the page it loads.
		boolean toOpen=false;
		
		@Override
		protected void onPreExecute() {
			
			// The dialog cannot be cancelled by the user; it goes in the shared pd field so the
			// timeout can dismiss it, and each new download replaces it.
			pd = ProgressDialog.show(getActivity(), null, null, true, false);
			pd.setContentView(R.layout.progress_dialog_loyout);
			toOpen = false;
		}
		
		@Override
		protected Drawable doInBackground(String... args) {
			// try-with-resources closes the stream; any exception, including a failed cast of the
			// content to InputStream, ends in a null result.
			try (InputStream in = (InputStream)new URL(args[0]).getContent()) {
				Drawable drawable =  Drawable.createFromStream(in, "src name");
				toOpen = true;
				
				return drawable;
				
			} catch (Exception e) {
				System.out.println("Exception = "+e);
				toOpen = false;
				return null;
			}
		}
		@Override
		protected void onProgressUpdate(Void... values) { }
		
		@Override
		protected void onPostExecute(final Drawable result) {
			// The dialog may already be gone if the timeout dismissed it.
			if (pd!=null && pd.isShowing()) 
				pd.dismiss();
			
			if(result!=null){
				PhotoGalleryActivity.this.updatedFrame[PhotoGalleryActivity.this.imagePreview] = true;
				
				((ImageView)mainImageViewPager.findViewWithTag(PhotoGalleryActivity.this.imagePreview)).setImageDrawable(result);
				((ImageView)mainImageViewPager.findViewWithTag(PhotoGalleryActivity.this.imagePreview)).setScaleType(ImageView.ScaleType.FIT_CENTER);
				
				
				((ImageView)mainImageViewPager.findViewWithTag(PhotoGalleryActivity.this.imagePreview)).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								// On success the image goes to OnlyImageActivity as a saved file
								// path under "immagine", along with the "imgName" and "img"
								// values.
								if(toOpen){
									Intent i = new Intent(getActivity(),OnlyImageActivity.class);
									Bundle b=new Bundle();
									b.putString("imgName", PhotoGalleryActivity.this.imageNameSel);
									b.putInt("img", PhotoGalleryActivity.this.imageSelected);
									// Assumes the decoded drawable is a BitmapDrawable. It is
									// kept as a JPEG at quality 100 whose path goes under "immagine".
									Bitmap bitmap = ((BitmapDrawable)result).getBitmap();
									ByteArrayOutputStream stream = new ByteArrayOutputStream();
									bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
									b.putString("immagine", OnlyImageActivity.save(getActivity(), stream.toByteArray()));
									
									i.putExtras(b);
									
									getActivity().startActivity(i);
									
								}else{
									Toast.makeText(getActivity(), "immagine non disponibile. riprova.", Toast.LENGTH_LONG).show();
									mainImageView.setImageResource(R.drawable.photo_non_disp);
									mainImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
									
								}
								
							}
						}
				);
			}else{
				// A null result leaves the page as it was; only the shared mainImageView gets the
				// fallback image.
				Toast.makeText(getActivity(), "immagine non disponibile. riprova", Toast.LENGTH_LONG).show();
				mainImageView.setImageResource(R.drawable.photo_non_disp);
				mainImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}
	}
}
