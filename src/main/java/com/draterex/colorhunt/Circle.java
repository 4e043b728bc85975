/*
 * Pairs an ImageView with a color, a column and a remaining-time counter, all set by callers.
 * Equality and hashing look only at the view, so Circles wrapping equal views match whatever their
 * other fields hold.
 */
package com.draterex.colorhunt;

import android.widget.ImageView;

public class Circle{
	 
	private ImageView view;
	private int color;
	private int column;	
	private int timealive;
	
	public Circle(ImageView view)
	{
		this.view = view;		
	}
	
	public ImageView getView() {
		return view;
	}


	public void setView(ImageView view) {
		this.view = view;
	}


	public int getColor() {
		return color;
	}


	public void setColor(int color) {
		this.color = color;
	}


	public int getColumn() {
		return column;
	}


	public void setColumn(int column) {
		this.column = column;
	}
	
	public int getTimealive() {
		return timealive;
	}


	public void setTimealive(int timealive) {
		this.timealive = timealive;
	}
	
	public void decreaseTime(int time)
	{
		timealive-=time;
	}

	@Override
	public boolean equals(Object o) {
		boolean resp = true;
		if(this == o) 
		{
			resp = true;
		}else
		if ((o == null) || (getClass() != o.getClass()))
		{
			resp = false;			
		}
		else 
		{
			Circle circle = (Circle) o;
			
			// Two null views count as equal; otherwise the view's own equals decides.
			if(view == null ? circle.view != null : !view.equals(circle.view))
			{
				resp = false;
			}			
		}
		return resp;
		
	}
		/**
		 * Calls equals on the stored view directly, so the view must not be null here.
		 */
		public boolean equalsView(ImageView view) {
		return this.getView().equals(view);
	}


	
	@Override
	public int hashCode() {
		
		return view != null ? view.hashCode() : 0;
	}




}
