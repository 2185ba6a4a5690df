package com.alnorio.android.getset;

/**
 * Holds one note or e-book as Note_adapter reads it; every value, price and access included, is
 * kept as the raw string passed to the constructor.
 */
public class Book {
    String id, name, image, file, type, status, price, discount, access;

    public Book(String id, String name, String image, String file, String type, String status,
                String price, String discount, String access) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.file = file;
        this.type = type;
        this.status = status;
        this.price = price;
        this.discount = discount;
        this.access = access;
    }

    public String getName() { return name; }
    public String getImage() { return image; }
    public String getFile() { return file; }
    public String getPrice() { return price; }
    public String getDiscount() { return discount; }
    /**
     * Note_adapter compares this with "true", ignoring case, to decide whether the file may be
     * opened.
     */
    public String getAccess() { return access; }
}
