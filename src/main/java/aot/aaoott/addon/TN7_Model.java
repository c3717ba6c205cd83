/*
 * Plain data for one list item: title, image asset name, file name and description, each with a
 * getter and setter. The title acts as the key, since favorites, the detail dialog lookup and the
 * "title" argument all match on it.
 */
package aot.aaoott.addon;

public class TN7_Model {

    String title;
    String image, file, description;

    public TN7_Model(String title, String image, String file, String description){
        this.title = title;
        this.image = image;
        this.file = file;
        this.description = description;
    }

    public TN7_Model() {
    }

    public String getTn7_title(){
        return title;
    }

    public void setTn7_title(String title){
        this.title = title;
    }

    public String getTn7_image(){
        return image;
    }

    public void setTn7_image(String image){
        this.image = image;
    }

    public String getTn7_file(){
        return file;
    }

    public void setTn7_file(String file){
        this.file = file;
    }

    public String getTn7_description(){
        return description;
    }

    public void setTn7_description(String description){
        this.description = description;
    }
}
