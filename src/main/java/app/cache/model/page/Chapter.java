/*
 * Keeps an ordered list of pages under a title and exposes it by index through IndexedSource. The
 * index-based accessors check bounds, and on a bad index they return null or do nothing instead of
 * throwing.
 */
package app.cache.model.page;

import java.util.ArrayList;
import java.util.List;

import app.cache.codec.image.IndexedSource;

/**
 * A titled collection of pages.
 */
public class Chapter extends IndexedSource<Page> {
  public List<Page> pages = new ArrayList<>();
	public String     title;

  public Chapter(String title){ this.title = title; }

  @Override
  public int getCount() {
    return pages.size();
  }

  public Page removePage(int index){
    if(0 <= index && index < pages.size()){
      return pages.remove(index);
    }
    return null;
  }

  @Override
  public Page getItem(int index){
    if(0 <= index && index < pages.size()){
      return pages.get(index);
    }
    return null;
  }

  public void setPage(int index, Page page){
    if(0 <= index && index < pages.size()){
      pages.set(index, page);
    }
  }

  public void addPage(Page page){ pages.add(page); }

  public void setPages(List<Page> pages){ this.pages = pages; }

  /**
   * This is a shallow copy. The new chapter gets its own list, but both lists hold the same Page
   * objects, so an edit to a page shows in both chapters.
   */
  public Chapter copy(){
    Chapter chapter = new Chapter(title);
    chapter.setPages(new ArrayList<>(pages));
    return chapter;
  }

  public List<Page> getPages(){ return pages;  }

  public String getTitle() { return title; }

}
