/*
 * Menu entry pairing an int image value with a title, both set once by the constructor.
 */
package com.teltelio.Class;

public class Menu {
    public int image;
    public String title;

    public Menu(int image, String title){
        this.image = image;
        this.title = title;
    }
}
