package free.unblock.vpnpro.model;

public class RewaredShowTime {
    private String showdate;
    private int showtimes;

    public String getShowdate() {
        return showdate;
    }

    public int getShowtimes() {
        return showtimes;
    }

    public void setShowdate(String showdate) {
        this.showdate = showdate;
    }

    public void setShowtimes(int showtimes) {
        this.showtimes = showtimes;
    }
}
