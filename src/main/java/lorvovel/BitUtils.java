package lorvovel;

public class BitUtils {

    // sprawdzanie czy bit jest ustawiony
    //val - liczba z bitami w masce
    //bitindex numer bitu
    public static boolean is_bit_set(int val, int bitindex) {
        // Java uses only the low 5 bits of the shift, so index 32 tests bit 0. For example,
        // is_bit_set(5, 2) is true.
        if ((val & (1 << bitindex)) != 0) {
            return true;
        } else {
            return false;
        }
    }

    // ustawianie bitu 
    public static int SetBIT(int val, int pos) {
        // SetBIT(4, 0) gives 5. ClearBIT(5, 2) gives 1.
        return val | (1 << pos);
    }

    //kasowanie bitu 
    public static int ClearBIT(int val, int pos) {
        return val & ~(1 << pos);
    }
}
