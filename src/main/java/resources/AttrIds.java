/*
 * Holds a flat table of integer constants: hundreds of named positions, each between 0 and 64, and
 * a set of integer arrays of ids. No method reads them or links them, so the class does not record
 * which position goes with which array. A caller picks an array and reads one entry at a position.
 * Every field is static and final and nothing here changes at run time, but each array is one
 * shared object whose elements any code can still write, and every reader would see such a write.
 * Within each array the ids strictly rise from first to last, and ids below 17,000,000 come before
 * ids above 2,130,000,000.
 */
package resources;

/**
 * Because each index field is a primitive set from a literal, it is a compile-time constant, and
 * the compiler copies its value into every class that reads it. Changing a value here therefore
 * reaches already-compiled callers only after they are rebuilt. The array fields are not copied
 * that way: all callers reach the same array object through the field.
 */
public final class AttrIds {
	/**
	 * Different names often hold the same value. indexE, indexE2, indexF3, indexF4 and indexG2 are
	 * all 0, and 0 recurs in dozens of further names. A value is only a slot number, so two equal
	 * constants read the same entry from any given array and say nothing about which array they
	 * are used with.
	 */
	public static final int indexE = 0;
	public static final int indexE2 = 0;
	/**
	 * indexE, indexF and indexG here and indexH through indexP further down rise one per letter, E
	 * = 0 up to P = 11. Counting from E, P is the twelfth letter, so it lands on 0 + 11 = 11, and
	 * the twelve names cover twelve adjacent slots.
	 */
	public static final int indexF = 1;
	public static final int indexF3 = 0;
	public static final int indexF4 = 0;
	public static final int indexG = 2;
	/**
	 * indexG0 belongs to a count spread across the class. indexA0 is 8 and each following capital
	 * letter with suffix 0 adds one, so G0 = 8 + 6 = 14 and Z0 = 8 + 25 = 33. The count goes on in
	 * lowercase with suffix 1, from indexa1 = 34 to indexd1 = 37, then jumps to indexe1 = 39
	 * through indexg1 = 41, so no name in that sequence holds 38.
	 */
	public static final int indexG0 = 14;
	public static final int indexG2 = 0;
	public static final int indexG3 = 1;
	public static final int indexG4 = 1;
	public static final int indexG5 = 13;
	public static final int indexW1 = 0;
	public static final int indexX = 1;
	public static final int indexX1 = 1;
	public static final int indexX4 = 0;
	public static final int indexY = 2;
	public static final int indexY4 = 1;
	public static final int indexZ = 3;
	public static final int indexZ4 = 2;
	public static final int indexz1 = 1;
	/**
	 * Fields are not declared in value order. indexA0 = 8 sits beside indexA1 = 2, and indexZ0 =
	 * 33 is declared before indexA2 = 12. To find every name for a slot before changing one,
	 * search by value rather than by place in the class.
	 */
	public static final int indexA0 = 8;
	/**
	 * indexA1 through indexU1 rise one per letter from 2. U is the twenty-first letter, so U1 = 2
	 * + 20 = 22. indexW1 = 0 and indexX1 = 1 take the two values below that sequence.
	 */
	public static final int indexA1 = 2;
	public static final int indexB0 = 9;
	public static final int indexB1 = 3;
	public static final int indexC0 = 10;
	public static final int indexC1 = 4;
	public static final int indexC4 = 1;
	public static final int indexD0 = 11;
	public static final int indexD1 = 5;
	public static final int indexD4 = 2;
	/**
	 * indexD6 through indexK6 count 0 to 7, and indexU6 through indexZ6 count 0 to 5. Several
	 * six-suffix names therefore share values: indexD6 and indexU6 are both 0, and indexI6 and
	 * indexZ6 are both 5.
	 */
	public static final int indexD6 = 0;
	public static final int indexE0 = 12;
	public static final int indexE1 = 6;
	public static final int indexE6 = 1;
	public static final int indexF0 = 13;
	public static final int indexF1 = 7;
	public static final int indexF6 = 2;
	public static final int indexG1 = 8;
	public static final int indexG6 = 3;
	public static final int indexU1 = 22;
	public static final int indexX0 = 31;
	public static final int indexY0 = 32;
	public static final int indexY6 = 4;
	public static final int indexZ0 = 33;
	public static final int indexZ6 = 5;
	public static final int indexA2 = 12;
	public static final int indexA3 = 15;
	public static final int indexB2 = 15;
	public static final int indexB3 = 16;
	/**
	 * Capital four-suffix names come in triples that each count 0, 1, 2: indexB4 to indexD4,
	 * indexF4 to indexH4, indexK4 to indexM4 and indexX4 to indexZ4. Four names thus share each of
	 * the values 0, 1 and 2.
	 */
	public static final int indexB4 = 0;
	public static final int indexC2 = 16;
	/**
	 * Three-suffix lowercase names rise one per letter from indexl3 = 0 to indexz3 = 14, and the
	 * count goes on with indexA3 = 15 and indexB3 = 16. indexC3 is then 19 and indexD3 is 20, so
	 * that sequence leaves 17 and 18 without a name.
	 */
	public static final int indexC3 = 19;
	public static final int indexD3 = 20;
	public static final int indexE5 = 11;
	public static final int indexF5 = 12;
	public static final int indexH0 = 15;
	public static final int indexH3 = 2;
	public static final int indexH4 = 2;
	public static final int indexH5 = 14;
	public static final int indexI0 = 16;
	public static final int indexL0 = 19;
	public static final int indexL1 = 13;
	public static final int indexL3 = 3;
	public static final int indexL4 = 1;
	public static final int indexM0 = 20;
	public static final int indexN0 = 21;
	public static final int indexO0 = 22;
	public static final int indexP0 = 23;
	public static final int indexQ0 = 24;
	public static final int indexQ3 = 9;
	public static final int indexR0 = 25;
	public static final int indexR1 = 19;
	public static final int indexS5 = 25;
	public static final int indexT0 = 27;
	public static final int indexU0 = 28;
	public static final int indexV0 = 29;
	public static final int indexW0 = 30;
	public static final int indexb1 = 35;
	public static final int indexb5 = 4;
	public static final int indexb7 = 7;
	public static final int indexc0 = 6;
	public static final int indexc8 = 17;
	public static final int indexd0 = 7;
	public static final int indexd1 = 37;
	public static final int indexe0 = 8;
	public static final int indexe1 = 39;
	public static final int indexe4 = 1;
	public static final int indexf0 = 9;
	public static final int indexf4 = 2;
	public static final int indexg0 = 10;
	public static final int indexg1 = 41;
	public static final int indexg3 = 3;
	public static final int indexg4 = 3;
	public static final int indexg5 = 3;
	public static final int indexh0 = 11;
	public static final int indexh4 = 4;
	public static final int indexh5 = 4;
	public static final int indexi0 = 12;
	public static final int indexi1 = 0;
	public static final int indexj0 = 13;
	public static final int indexj1 = 1;
	public static final int indexj3 = 0;
	/**
	 * Lowercase four-suffix names rise from indexd4 = 0 to indexj4 = 6, then jump to indexk4 = 10
	 * and indexl4 = 11, so they skip 7, 8 and 9. indexa4 = 8 and indexb4 = 9, declared further
	 * down, hold two of those skipped values.
	 */
	public static final int indexj4 = 6;
	public static final int indexk0 = 14;
	public static final int indexk4 = 10;
	public static final int indexk5 = 7;
	public static final int indexl0 = 15;
	public static final int indexl4 = 11;
	public static final int indexm0 = 16;
	public static final int indexm1 = 4;
	public static final int indexm3 = 1;
	public static final int indexn0 = 17;
	public static final int indexn1 = 5;
	public static final int indexo1 = 6;
	public static final int indexo3 = 3;
	public static final int indexp2 = 1;
	public static final int indexp3 = 4;
	public static final int indexq0 = 3;
	public static final int indexq2 = 2;
	public static final int indexq3 = 5;
	public static final int indexr1 = 0;
	public static final int indexr2 = 3;
	public static final int indexr3 = 6;
	/**
	 * indexs0 through indexz0 count 0 to 7, one per letter. indexa0 through indexn0, declared
	 * elsewhere, count 4 to 17, and indexq0 is 3. Equal values such as indexw0 and indexa0, both
	 * 4, pick the same slot from whatever array they are read against.
	 */
	public static final int indexs0 = 0;
	public static final int indexs1 = 1;
	public static final int indexs2 = 4;
	public static final int indexs3 = 7;
	public static final int indext0 = 1;
	public static final int indext3 = 8;
	public static final int indext4 = 3;
	public static final int indext5 = 0;
	public static final int indexu0 = 2;
	public static final int indexu1 = 0;
	public static final int indexu3 = 9;
	public static final int indexu5 = 1;
	public static final int indexv1 = 1;
	public static final int indexv3 = 10;
	public static final int indexv4 = 0;
	public static final int indexw0 = 4;
	public static final int indexw1 = 2;
	public static final int indexw3 = 11;
	public static final int indexx0 = 5;
	public static final int indexx2 = 9;
	public static final int indexx3 = 12;
	public static final int indexy0 = 6;
	public static final int indexy1 = 0;
	public static final int indexy2 = 10;
	public static final int indexy3 = 13;
	public static final int indexz0 = 7;
	public static final int indexz2 = 11;
	public static final int indexz3 = 14;
	public static final int indexB5 = 8;
	public static final int indexB7 = 6;
	public static final int indexC5 = 9;
	public static final int indexC7 = 7;
	public static final int indexD5 = 10;
	public static final int indexD7 = 8;
	public static final int indexE7 = 9;
	public static final int indexF7 = 10;
	/**
	 * Seven-suffix names from indexv7 = 0 rise one per letter through w7, x7, y7, z7 and A7 = 5 up
	 * to F7 = 10. G7 is 12 and H7 is 14, so that sequence gives no name to 11 or 13. indexW7 = 11
	 * and indexY7 = 13, from the separate capital sequence starting at indexL7 = 0, do hold those
	 * values.
	 */
	public static final int indexG7 = 12;
	public static final int indexH7 = 14;
	public static final int indexI5 = 15;
	public static final int indexK1 = 12;
	public static final int indexL5 = 18;
	public static final int indexL8 = 52;
	public static final int indexN3 = 6;
	public static final int indexN5 = 20;
	public static final int indexO5 = 21;
	public static final int indexP1 = 17;
	public static final int indexP5 = 22;
	public static final int indexQ5 = 23;
	public static final int indexT1 = 21;
	public static final int indexT5 = 26;
	public static final int indexU3 = 2;
	/**
	 * Five-suffix names count from indext5 = 0 one per letter through z5 = 6, A5 = 7 and on to T5
	 * = 26. indexU5 then jumps to 29, and U5 to Y5 cover 29 to 33, so 27 and 28 get no name in
	 * that sequence.
	 */
	public static final int indexU5 = 29;
	public static final int indexi5 = 5;
	public static final int indexi8 = 23;
	public static final int indexj5 = 6;
	public static final int indexl5 = 8;
	public static final int indexm5 = 9;
	public static final int indexn5 = 10;
	public static final int indexo5 = 11;
	public static final int indexp5 = 12;
	public static final int indexs4 = 2;
	public static final int indexs6 = 3;
	public static final int indext6 = 4;
	public static final int indexv5 = 2;
	public static final int indexv6 = 6;
	public static final int indexw5 = 3;
	public static final int indexw6 = 7;
	public static final int indexx5 = 4;
	public static final int indexx6 = 8;
	public static final int indexy5 = 5;
	public static final int indexy6 = 9;
	public static final int indexz5 = 6;
	public static final int indexz7 = 4;
	public static final int indexA5 = 7;
	public static final int indexB8 = 42;
	public static final int indexC8 = 43;
	public static final int indexD8 = 44;
	public static final int indexE8 = 45;
	public static final int indexF8 = 46;
	public static final int indexG8 = 47;
	public static final int indexH8 = 48;
	public static final int indexI8 = 49;
	public static final int indexJ5 = 16;
	public static final int indexJ8 = 50;
	public static final int indexK8 = 51;
	public static final int indexL7 = 0;
	public static final int indexM5 = 19;
	public static final int indexM7 = 1;
	public static final int indexM8 = 53;
	public static final int indexN1 = 15;
	public static final int indexN2 = 2;
	public static final int indexN8 = 54;
	public static final int indexO3 = 7;
	/**
	 * Eight-suffix names rise one per letter from indexa8 = 15 (c8 = 17, z8 = 40) through A8 = 41
	 * to N8 = 41 + 13 = 54. indexO8 then starts again at 57. No constant in the class holds 55 or
	 * 56. In attrsK7 those two unnamed slots hold the same two ids that make up attrsx4.
	 */
	public static final int indexO8 = 57;
	public static final int indexP3 = 8;
	public static final int indexP8 = 58;
	public static final int indexR5 = 24;
	public static final int indexR7 = 6;
	public static final int indexR8 = 60;
	public static final int indexS1 = 20;
	public static final int indexS8 = 61;
	public static final int indexT3 = 1;
	public static final int indexT8 = 62;
	public static final int indexU8 = 63;
	public static final int indexa0 = 4;
	public static final int indexa5 = 3;
	public static final int indexa7 = 6;
	public static final int indexa8 = 15;
	public static final int indexb8 = 16;
	public static final int indexc1 = 36;
	public static final int indexd4 = 0;
	public static final int indexe5 = 1;
	public static final int indexh7 = 13;
	public static final int indexi7 = 14;
	public static final int indexj8 = 24;
	public static final int indexl1 = 3;
	public static final int indexc7 = 8;
	public static final int indexd8 = 18;
	public static final int indexA8 = 41;
	public static final int indexo4 = 1;
	public static final int indexS0 = 26;
	public static final int indexT7 = 8;
	public static final int indexV5 = 30;
	public static final int indexa1 = 34;
	public static final int indexe8 = 19;
	public static final int indexy8 = 39;
	public static final int indexh8 = 22;
	public static final int indexn4 = 0;
	public static final int indexm8 = 27;
	public static final int indexe7 = 10;
	public static final int indexx7 = 2;
	public static final int indexA7 = 5;
	public static final int indexd5 = 0;
	public static final int indexf5 = 2;
	public static final int indexs8 = 33;
	public static final int indexf1 = 40;
	public static final int indexU7 = 9;
	public static final int indexM1 = 14;
	public static final int indext7 = 25;
	public static final int indexw7 = 1;
	public static final int indexo8 = 29;
	public static final int indexp8 = 30;
	public static final int indexq6 = 1;
	public static final int indexN7 = 2;
	public static final int indexI6 = 5;
	public static final int indexJ7 = 0;
	public static final int indexg8 = 21;
	public static final int indexX7 = 12;
	public static final int indexY8 = 1;
	public static final int indexk8 = 25;
	public static final int indexM3 = 4;
	public static final int indexY7 = 13;
	public static final int indexa4 = 8;
	public static final int indexn7 = 19;
	public static final int indexb4 = 9;
	public static final int indexd7 = 9;
	public static final int indexW7 = 11;
	public static final int indexV7 = 10;
	public static final int indexW6 = 2;
	public static final int indexx8 = 38;
	public static final int indexq7 = 22;
	public static final int indexH = 3;
	public static final int indexH1 = 9;
	public static final int indexH2 = 1;
	public static final int indexH6 = 4;
	public static final int indexI = 4;
	public static final int indexI1 = 10;
	public static final int indexJ = 5;
	public static final int indexJ0 = 17;
	public static final int indexJ1 = 11;
	public static final int indexJ3 = 1;
	public static final int indexJ6 = 6;
	public static final int indexK = 6;
	public static final int indexK0 = 18;
	public static final int indexK3 = 2;
	public static final int indexK4 = 0;
	public static final int indexK5 = 17;
	public static final int indexK6 = 7;
	public static final int indexL = 7;
	public static final int indexL2 = 0;
	public static final int indexM = 8;
	public static final int indexM2 = 1;
	public static final int indexM4 = 2;
	public static final int indexN = 9;
	public static final int indexO = 10;
	public static final int indexO1 = 16;
	public static final int indexO7 = 3;
	public static final int indexP = 11;
	public static final int indexP7 = 4;
	public static final int indexQ1 = 18;
	public static final int indexQ7 = 5;
	public static final int indexQ8 = 59;
	public static final int indexS3 = 0;
	public static final int indexS7 = 7;
	public static final int indexT = 0;
	public static final int indexU = 1;
	public static final int indexU6 = 0;
	public static final int indexV3 = 3;
	public static final int indexV6 = 1;
	/**
	 * 64 is the largest position defined here. Whatever array it is read against must keep at
	 * least 65 entries.
	 */
	public static final int indexV8 = 64;
	public static final int indexW = 0;
	public static final int indexW3 = 4;
	public static final int indexW5 = 31;
	public static final int indexX3 = 5;
	public static final int indexX5 = 32;
	public static final int indexX6 = 3;
	/**
	 * indexX8, indexY8 and indexZ8 hold 0, 1 and 2 rather than continuing past indexV8. The same
	 * suffix therefore spans both the lowest and the highest slots.
	 */
	public static final int indexX8 = 0;
	public static final int indexY3 = 6;
	public static final int indexY5 = 33;
	public static final int indexZ3 = 7;
	public static final int indexZ7 = 14;
	public static final int indexZ8 = 2;
	public static final int indexb0 = 5;
	public static final int indexd3 = 0;
	public static final int indexe3 = 1;
	public static final int indexf3 = 2;
	public static final int indexf6 = 0;
	public static final int indexf7 = 11;
	public static final int indexf8 = 20;
	public static final int indexg7 = 12;
	public static final int indexi4 = 5;
	public static final int indexj7 = 15;
	public static final int indexk1 = 2;
	public static final int indexk6 = 0;
	public static final int indexk7 = 16;
	/**
	 * Single-letter lowercase names count from indexl = 0 to indexs = 7, then start again with
	 * indexv = 0 through indexx = 2.
	 */
	public static final int indexl = 0;
	public static final int indexl2 = 0;
	public static final int indexl3 = 0;
	public static final int indexl7 = 17;
	public static final int indexl8 = 26;
	public static final int indexm = 1;
	public static final int indexm2 = 1;
	public static final int indexm6 = 0;
	public static final int indexm7 = 18;
	public static final int indexn = 2;
	public static final int indexn3 = 2;
	public static final int indexn8 = 28;
	public static final int indexo = 3;
	public static final int indexo2 = 0;
	public static final int indexo7 = 20;
	public static final int indexp = 4;
	public static final int indexp6 = 0;
	public static final int indexp7 = 21;
	public static final int indexq = 5;
	public static final int indexq4 = 0;
	public static final int indexq5 = 13;
	public static final int indexq8 = 31;
	public static final int indexr = 6;
	public static final int indexr4 = 1;
	public static final int indexr6 = 2;
	public static final int indexr7 = 23;
	public static final int indexr8 = 32;
	public static final int indexs = 7;
	public static final int indexs7 = 24;
	public static final int indext2 = 5;
	public static final int indext8 = 34;
	public static final int indexu2 = 6;
	public static final int indexu6 = 5;
	public static final int indexu8 = 35;
	public static final int indexv = 0;
	public static final int indexv0 = 3;
	public static final int indexv2 = 7;
	public static final int indexv7 = 0;
	public static final int indexv8 = 36;
	public static final int indexw = 1;
	public static final int indexw2 = 8;
	public static final int indexw4 = 1;
	public static final int indexw8 = 37;
	public static final int indexx = 2;
	public static final int indexy4 = 0;
	public static final int indexy7 = 3;
	public static final int indexz4 = 1;
	public static final int indexz8 = 40;

	/**
	 * 29 ids, so slots 0 to 28 are in range, and any value from 29 upward, such as indexV8, reads
	 * past the end. The sole id of attrsi2, 2130903465, sits here at slot 12 but at slot 3 in
	 * attrsk and slot 1 in attrsj2. The same id thus has a different slot number in each array
	 * that carries it.
	 */
	public static final int[] attrsa = { 2130903128, 2130903135, 2130903136, 2130903344, 2130903345, 2130903346, 2130903347, 2130903348, 2130903349, 2130903387, 2130903431, 2130903432,
			2130903465, 2130903580, 2130903587, 2130903593, 2130903594, 2130903598, 2130903618, 2130903647, 2130903778, 2130903877, 2130903951, 2130903970, 2130903971, 2130904116, 2130904120,
			2130904255, 2130904268 };
	/**
	 * One id, so only slot 0 is in range. The same id opens attrsZ2, attrsf2 and attrss5, so slot
	 * 0 reads the same value from all four arrays while their later slots do not line up.
	 */
	public static final int[] attrsb = { 16842931 };
	/**
	 * One id. It is also slot 0 of attrsp0, slot 4 of attrsb9 and slot 11 of attrsa2, because each
	 * of those arrays places it after the smaller ids it holds.
	 */
	public static final int[] attrsc = { 16843071 };
	/**
	 * Empty, so its length is 0. Reading any position, 0 included, throws
	 * ArrayIndexOutOfBoundsException, and a loop over it runs zero times.
	 */
	public static final int[] attrsd = {};
	/**
	 * All ids here but 2130903279 are also in attrsa; past the first two they sit at different
	 * positions in each array. A position taken from one array cannot be reused for the other.
	 */
	public static final int[] attrse = { 2130903128, 2130903135, 2130903279, 2130903580, 2130904120, 2130904268 };
	public static final int[] attrsf = { 2130903492, 2130903629 };
	public static final int[] attrsg = { 16842994, 2130903192, 2130903193, 2130903767, 2130903768, 2130903873, 2130904061, 2130904063 };
	/**
	 * Six ids, identical in content and order to attrsN6. The two initialisers still build two
	 * separate array objects, so a write into one leaves the other unchanged and a reference
	 * comparison between them is false.
	 */
	public static final int[] attrsh = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
	/**
	 * The second id, 16843161, is also slot 0 of attrsj and the only entry of attrsO6. Slot 1 here
	 * and slot 0 in those two arrays therefore read the same value.
	 */
	public static final int[] attrsi = { 16842960, 16843161 };
	public static final int[] attrsj = { 16843161, 16843849, 16843850, 16843851 };
	public static final int[] attrsk = { 16842964, 16843919, 16844096, 2130903465, 2130903494, 2130903757, 2130903758, 2130904106 };
	public static final int[] attrst = { 2130904100, 2130904101, 2130904103, 2130904104 };
	public static final int[] attrsu = { 2130903753, 2130903754, 2130903755 };
	public static final int[] attrsy = { 16843033, 2130904090, 2130904253, 2130904254 };
	public static final int[] attrsz = { 16843074, 2130904248, 2130904249, 2130904250 };
	public static final int[] attrsA = { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
	/**
	 * 22 ids, slots 0 to 21. Its first id, 16842804, also opens attrsA, attrsr0, attrsE4, attrsW8
	 * and attrsb9. It is the smallest id in each of them, which puts it at slot 0 in all six
	 * arrays.
	 */
	public static final int[] attrsB = { 16842804, 2130903122, 2130903123, 2130903124, 2130903125, 2130903126, 2130903444, 2130903445, 2130903446, 2130903447, 2130903449, 2130903450, 2130903451,
			2130903452, 2130903469, 2130903526, 2130903557, 2130903567, 2130903676, 2130903760, 2130904169, 2130904224 };
	/**
	 * 127 ids, slots 0 to 126, so every index constant in the class fits inside it. After the two
	 * small ids at slots 0 and 1, the large ids rise mostly in steps of one but with gaps, such as
	 * 2130903066 to 2130903067 to 2130903070. A slot therefore cannot be computed from an id by
	 * subtracting a base.
	 */
	public static final int[] attrsC = { 16842839, 16842926, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065, 2130903066,
			2130903067, 2130903068, 2130903070, 2130903071, 2130903072, 2130903073, 2130903074, 2130903075, 2130903076, 2130903077, 2130903078, 2130903079, 2130903080, 2130903081, 2130903082,
			2130903083, 2130903084, 2130903085, 2130903086, 2130903087, 2130903088, 2130903093, 2130903096, 2130903097, 2130903098, 2130903099, 2130903121, 2130903167, 2130903185, 2130903186,
			2130903187, 2130903188, 2130903189, 2130903195, 2130903196, 2130903223, 2130903232, 2130903292, 2130903293, 2130903294, 2130903296, 2130903297, 2130903298, 2130903299, 2130903316,
			2130903318, 2130903329, 2130903359, 2130903422, 2130903427, 2130903428, 2130903434, 2130903439, 2130903456, 2130903457, 2130903461, 2130903462, 2130903464, 2130903593, 2130903612,
			2130903763, 2130903764, 2130903765, 2130903766, 2130903769, 2130903770, 2130903771, 2130903772, 2130903773, 2130903774, 2130903775, 2130903776, 2130903777, 2130903908, 2130903909,
			2130903910, 2130903950, 2130903952, 2130903979, 2130903981, 2130903982, 2130903983, 2130904011, 2130904016, 2130904018, 2130904019, 2130904076, 2130904077, 2130904133, 2130904192,
			2130904194, 2130904195, 2130904196, 2130904198, 2130904199, 2130904200, 2130904201, 2130904212, 2130904213, 2130904270, 2130904271, 2130904273, 2130904274, 2130904309, 2130904324,
			2130904325, 2130904326, 2130904327, 2130904328, 2130904329, 2130904330, 2130904331, 2130904332, 2130904333 };
	public static final int[] attrsD = { 2130903129, 2130903139, 2130903140, 2130903142, 2130903143, 2130903144, 2130903595, 2130903596, 2130903822, 2130903884, 2130904307, 2130904308 };
	public static final int[] attrsQ = { 16843065, 2130903585, 2130903620, 2130903834, 2130904053, 2130904055, 2130904282, 2130904285, 2130904287 };
	public static final int[] attrsR = { 2130903137, 2130903465, 2130903511, 2130903512, 2130903513, 2130903514, 2130903515, 2130903588, 2130903876, 2130903900, 2130903902, 2130903903 };
	public static final int[] attrsS = { 16843072, 2130903641 };
	public static final int[] attrsV = { 16843039, 16843040, 16843840, 2130903137, 2130903151, 2130903152, 2130903153, 2130903154, 2130903155, 2130903157, 2130903158, 2130903159, 2130903574, 2130903900,
			2130903902, 2130903903, 2130903906, 2130904025, 2130904028 };
	public static final int[] attrso0 = { 2130903104 };
	public static final int[] attrsp0 = { 16843071, 16843072, 2130903199, 2130903200, 2130903201, 2130903203, 2130903204, 2130903205, 2130903350, 2130903351, 2130903353, 2130903354, 2130903356 };
	/**
	 * 42 ids, slots 0 to 41. The attrsx4 pair sits at slots 37 and 38, and the last two ids,
	 * 2130904214 and 2130904229, sit at 40 and 41.
	 */
	public static final int[] attrsr0 = { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903226, 2130903227, 2130903230, 2130903231, 2130903233, 2130903234, 2130903235,
			2130903237, 2130903238, 2130903239, 2130903240, 2130903241, 2130903242, 2130903243, 2130903248, 2130903249, 2130903250, 2130903252, 2130903272, 2130903273, 2130903274, 2130903275,
			2130903276, 2130903277, 2130903278, 2130903482, 2130903586, 2130903599, 2130903604, 2130903995, 2130904025, 2130904028, 2130904057, 2130904214, 2130904229 };
	public static final int[] attrsh1 = { 2130903225, 2130903244, 2130903245, 2130903246, 2130904020, 2130904064, 2130904066 };
	public static final int[] attrsp1 = { 2130903621, 2130903623, 2130903627 };
	public static final int[] attrsq1 = { 2130903268, 2130903271 };
	public static final int[] attrst1 = { 2130903269, 2130903810, 2130904021 };
	public static final int[] attrsx1 = { 2130903283, 2130903284, 2130903285, 2130903357, 2130903496, 2130903497, 2130903498, 2130903499, 2130903500, 2130903501, 2130903502, 2130903503, 2130903510,
			2130903569, 2130903825, 2130904006, 2130904008, 2130904107, 2130904255, 2130904257, 2130904258, 2130904265, 2130904269 };
	public static final int[] attrsV1 = { 2130903684, 2130903685 };
	public static final int[] attrsY1 = { 16843173, 16843551, 16844359, 2130903105, 2130903670 };
	public static final int[] attrsZ1 = { 16843015, 2130903190, 2130903197, 2130903198 };
	/**
	 * 124 ids. This array and attrsd2 agree on slots 0 to 12. attrsd2 then adds 16843189 and
	 * 16843190, so from slot 13 on the same id sits two places later there: 16843551 is slot 13
	 * here and slot 15 in attrsd2.
	 */
	public static final int[] attrsa2 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552,
			16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903109, 2130903110, 2130903146, 2130903147, 2130903148,
			2130903218, 2130903339, 2130903340, 2130903443, 2130903537, 2130903538, 2130903539, 2130903540, 2130903541, 2130903542, 2130903543, 2130903544, 2130903545, 2130903546, 2130903547,
			2130903548, 2130903549, 2130903551, 2130903552, 2130903553, 2130903554, 2130903555, 2130903576, 2130903689, 2130903690, 2130903691, 2130903692, 2130903693, 2130903694, 2130903695,
			2130903696, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705, 2130903706, 2130903707, 2130903708, 2130903709, 2130903710,
			2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724, 2130903725,
			2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903736, 2130903737, 2130903738, 2130903739, 2130903740, 2130903741,
			2130903742, 2130903743, 2130903744, 2130903748, 2130903756, 2130903867, 2130903868, 2130903916, 2130903942, 2130903948, 2130903972, 2130903973, 2130903974, 2130904290, 2130904292,
			2130904294, 2130904314 };
	/**
	 * 115 ids. It starts with the same id as attrsa2 but adds five more small ids right after it.
	 * Slot 1 therefore reads 16842965 here and 16842960 in attrsa2, and later slots drift further
	 * apart.
	 */
	public static final int[] attrsb2 = { 16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039,
			16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130903146, 2130903147, 2130903148, 2130903218, 2130903256, 2130903257, 2130903258,
			2130903259, 2130903260, 2130903336, 2130903339, 2130903340, 2130903537, 2130903538, 2130903539, 2130903540, 2130903541, 2130903542, 2130903543, 2130903544, 2130903545, 2130903546,
			2130903547, 2130903548, 2130903549, 2130903551, 2130903552, 2130903553, 2130903554, 2130903555, 2130903576, 2130903678, 2130903689, 2130903690, 2130903691, 2130903692, 2130903693,
			2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705, 2130903706, 2130903707, 2130903708,
			2130903709, 2130903710, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723,
			2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903736, 2130903737, 2130903738, 2130903739,
			2130903740, 2130903741, 2130903742, 2130903743, 2130903744, 2130903748, 2130903749, 2130903756 };
	public static final int[] attrsc2 = { 2130903342, 2130903947 };
	/**
	 * 122 ids. Besides its two extra small ids, it has 2130903335 and 2130903421, which attrsa2
	 * lacks. It omits 2130903707 and 2130903730, which attrsa2 has. The slot offset between the
	 * two arrays therefore changes along their length and is not a fixed two.
	 */
	public static final int[] attrsd2 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190,
			16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903109, 2130903110, 2130903146,
			2130903147, 2130903148, 2130903218, 2130903335, 2130903339, 2130903340, 2130903421, 2130903443, 2130903537, 2130903538, 2130903539, 2130903540, 2130903541, 2130903542, 2130903543,
			2130903544, 2130903545, 2130903546, 2130903547, 2130903548, 2130903549, 2130903551, 2130903552, 2130903553, 2130903554, 2130903555, 2130903576, 2130903689, 2130903690, 2130903691,
			2130903692, 2130903693, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705, 2130903706,
			2130903708, 2130903709, 2130903710, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722,
			2130903723, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903731, 2130903732, 2130903733, 2130903734, 2130903736, 2130903737, 2130903738, 2130903739,
			2130903740, 2130903741, 2130903742, 2130903743, 2130903744, 2130903748, 2130903756, 2130903867, 2130903868, 2130903916, 2130903942, 2130903948, 2130903974, 2130904292, 2130904294 };
	public static final int[] attrse2 = { 2130903669, 2130904105 };
	public static final int[] attrsf2 = { 16842931, 2130903681, 2130903682, 2130903683, 2130903735, 2130903746, 2130903747 };
	public static final int[] attrsg2 = { 2130903119, 2130903381, 2130903382, 2130903383, 2130903384, 2130903385, 2130903386, 2130903388, 2130903389, 2130903390, 2130903831 };
	public static final int[] attrsh2 = { 2130903116, 2130903117, 2130903145, 2130903291, 2130903448, 2130903573, 2130904075, 2130904236 };
	public static final int[] attrsi2 = { 2130903465 };
	public static final int[] attrsj2 = { 2130903282, 2130903465, 2130903504, 2130903586, 2130904057, 2130904062 };
	public static final int[] attrsk2 = { 2130903149, 2130903150 };
	public static final int[] attrsn2 = { 16842766, 2130903137, 2130903138, 2130903166, 2130903465, 2130903482, 2130903516, 2130903517, 2130903586, 2130903597, 2130903824, 2130903968, 2130903995,
			2130904025, 2130904028, 2130904057, 2130904302 };
	/**
	 * Its only id is also slot 0 of attrsk2, which adds 2130903150 at slot 1.
	 */
	public static final int[] attrsD2 = { 2130903149 };
	public static final int[] attrsF2 = { 2130903658, 2130903761 };
	public static final int[] attrsI2 = { 2130903559, 2130903560, 2130903561, 2130903562, 2130903563, 2130903564, 2130903565 };
	public static final int[] attrsJ2 = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903556, 2130903566, 2130903567, 2130903568, 2130904299 };
	public static final int[] attrsK2 = { 16843017, 16843264, 2130903570 };
	public static final int[] attrsO2 = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
	public static final int[] attrsP2 = { 16843173, 16844052 };
	public static final int[] attrsQ2 = { 2130903107, 2130903160, 2130903184, 2130903358, 2130903378, 2130903613, 2130903614, 2130903615, 2130903616, 2130903898, 2130903997, 2130903998, 2130904002,
			2130904316 };
	public static final int[] attrsR2 = { 2130903900, 2130903902, 2130903903, 2130903906 };
	/**
	 * 19 ids. Slots 0 and 1 hold 16843551 and 16843552, while attrsT2 and attrsV2 go straight from
	 * 16843551 to 16843554. Slot 1 therefore reads 16843552 here and 16843554 in those two arrays.
	 */
	public static final int[] attrsS2 = { 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903380, 2130903572, 2130903867,
			2130903869, 2130904290, 2130904292, 2130904294 };
	public static final int[] attrsT2 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903380, 2130903572, 2130903867, 2130903869,
			2130904292, 2130904294, 2130904318, 2130904319, 2130904320, 2130904321, 2130904322 };
	public static final int[] attrsU2 = { 2130903380, 2130903443, 2130903572, 2130903667, 2130903869, 2130903916, 2130903918, 2130903919, 2130903920, 2130903921, 2130904068, 2130904292 };
	/**
	 * 21 ids, equal to attrsT2 in slots 0 to 15, from 16843551 up to 2130904294. From slot 16 they
	 * differ by one: this array holds 2130904317 to 2130904321 and attrsT2 holds 2130904318 to
	 * 2130904322. Slot 16 reads 2130904317 here and 2130904318 there, and only attrsT2 has
	 * 2130904322.
	 */
	public static final int[] attrsV2 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903380, 2130903572, 2130903867, 2130903869, 2130904292,
			2130904294, 2130904317, 2130904318, 2130904319, 2130904320, 2130904321 };
	public static final int[] attrsW2 = { 2130903572, 2130903869, 2130903870, 2130903871, 2130903886, 2130903888, 2130903889, 2130904296, 2130904297, 2130904298, 2130904311, 2130904312, 2130904313 };
	/**
	 * 76 ids, slots 0 to 75, so all index constants, the largest being 64, stay inside it. Slot 64
	 * here holds 2130903739.
	 */
	public static final int[] attrsX2 = { 16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130903146, 2130903147, 2130903148, 2130903218, 2130903339,
			2130903340, 2130903576, 2130903689, 2130903690, 2130903691, 2130903692, 2130903693, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702,
			2130903703, 2130903704, 2130903705, 2130903706, 2130903707, 2130903708, 2130903709, 2130903710, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718,
			2130903719, 2130903720, 2130903721, 2130903722, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903736,
			2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903742, 2130903743, 2130903744, 2130903748, 2130903756, 2130903823, 2130903827, 2130903833, 2130903837 };
	public static final int[] attrsY2 = { 16842927, 16842948, 16843046, 16843047, 16843048, 2130903432, 2130903437, 2130903828, 2130904056 };
	public static final int[] attrsZ2 = { 16842931, 16842996, 16842997, 16843137 };
	public static final int[] attrsa3 = { 2130903617, 2130903622 };
	public static final int[] attrsb3 = { 16843436, 16843437 };
	public static final int[] attrsc3 = { 2130903130, 2130903131, 2130903132, 2130903133 };
	public static final int[] attrsh3 = { 2130903782, 2130903783, 2130903784, 2130903785, 2130903786, 2130903787 };
	/**
	 * One id, which is also slot 2 of attrsn6.
	 */
	public static final int[] attrsi3 = { 16843296 };
	public static final int[] attrsk3 = { 16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903137, 2130903138, 2130903366, 2130903465, 2130903598, 2130903600, 2130903601, 2130903602,
			2130903605, 2130903606, 2130903995, 2130904025, 2130904028, 2130904108, 2130904109 };
	public static final int[] attrsE3 = { 2130903224, 2130904020, 2130904066 };
	public static final int[] attrsI3 = { 16843277, 2130903410, 2130903411, 2130903412, 2130903413, 2130903883, 2130903980, 2130904334, 2130904335, 2130904336 };
	public static final int[] attrsR3 = { 16843191, 16843192, 16843193, 16843194, 2130903639, 2130903651, 2130903652, 2130903659, 2130903660, 2130903664 };
	public static final int[] attrsc4 = { 16843237, 2130903202, 2130903226, 2130903228, 2130903229, 2130903230, 2130903995, 2130904025, 2130904028, 2130904102, 2130904108, 2130904109 };
	public static final int[] attrsm4 = { 2130903197, 2130904304 };
	public static final int[] attrsp4 = { 2130903433, 2130903435, 2130903436, 2130903438 };
	/**
	 * Same two ids in the same order as attrsm4, built as a separate array, so the two never share
	 * writes. The second id alone forms attrsR6, where it sits at slot 0 rather than slot 1.
	 */
	public static final int[] attrsu4 = { 2130903197, 2130904304 };
	/**
	 * These two ids also appear side by side in attrsV, attrsr0, attrsn2, attrsk3, attrsc4,
	 * attrss5, attrsz6 and attrsK7. Because each array rises, the pair keeps its order in all of
	 * them, but its slots vary: 37 and 38 in attrsr0, 55 and 56 in attrsK7. attrsW4 carries the
	 * first id without the second.
	 */
	public static final int[] attrsx4 = { 2130904025, 2130904028 };
	public static final int[] attrsA4 = { 16843958, 16844159, 2130903760 };
	public static final int[] attrsE4 = { 16842804, 16844159, 2130903760 };
	public static final int[] attrsI4 = { 2130903270, 2130903668 };
	public static final int[] attrsJ4 = { 2130903876, 2130904117, 2130904256 };
	public static final int[] attrsN4 = { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
	/**
	 * 23 ids. Five of the six ids in attrsN4 recur here, moved later because 16842754 and 16843014
	 * come first. Slot 0 of attrsN4 (16842766) is slot 1 here, and its slot 2 (16843156) is slot 4
	 * here. The last id of attrsN4, 16843232, does not appear here.
	 */
	public static final int[] attrsO4 = { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903069, 2130903089,
			2130903091, 2130903106, 2130903343, 2130903605, 2130903606, 2130903885, 2130904054, 2130904276 };
	public static final int[] attrsP4 = { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903967, 2130904110 };
	public static final int[] attrsQ4 = { 2130903838, 2130903839, 2130903840, 2130903841, 2130903842, 2130903843 };
	public static final int[] attrsR4 = { 2130903109, 2130903110, 2130903443, 2130903866, 2130903868, 2130903916, 2130903972, 2130903973, 2130903974, 2130904292 };
	public static final int[] attrsS4 = { 2130903887, 2130903890 };
	public static final int[] attrsT4 = { 2130903114, 2130903379, 2130903678, 2130903844, 2130903867, 2130904058 };
	public static final int[] attrsU4 = { 2130903414, 2130903679 };
	public static final int[] attrsV4 = { 2130904166, 2130904167, 2130904168 };
	public static final int[] attrsW4 = { 16843093, 16843097, 16843173, 2130903780, 2130904025 };
	public static final int[] attrsc5 = { 2130903137, 2130903465, 2130903637, 2130903638, 2130903643, 2130903644, 2130903648, 2130903649, 2130903650, 2130903662, 2130903663, 2130903664, 2130903673,
			2130903829 };
	public static final int[] attrsr5 = { 2130903579, 2130903646, 2130903830 };
	public static final int[] attrss5 = { 16842931, 16842964, 16842973, 16843039, 2130903169, 2130903435, 2130903436, 2130903454, 2130903465, 2130903579, 2130903638, 2130903640, 2130903642, 2130903643,
			2130903644, 2130903645, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903661, 2130903664, 2130903665, 2130903829, 2130904025, 2130904028, 2130904111,
			2130904112, 2130904113, 2130904114, 2130904277 };
	public static final int[] attrsZ5 = { 2130903267, 2130904165 };
	public static final int[] attrsa6 = { 2130903120, 2130903440, 2130903441, 2130903442, 2130903759, 2130903819, 2130903826, 2130903872, 2130903881, 2130903892, 2130903996, 2130904083, 2130904084,
			2130904085, 2130904086, 2130904087, 2130904278, 2130904279, 2130904280 };
	public static final int[] attrsb6 = { 16843126, 16843465, 2130903897 };
	public static final int[] attrsc6 = { 2130904099 };
	public static final int[] attrsd6 = { 16842972, 16843551, 2130903723, 2130903867, 2130904314 };
	public static final int[] attrse6 = { 2130903810 };
	public static final int[] attrsg6 = { 2130903835, 2130904306 };
	public static final int[] attrsh6 = { 2130903899, 2130903905 };
	public static final int[] attrsi6 = { 16842948, 16842987, 16842993, 2130903518, 2130903519, 2130903520, 2130903521, 2130903522, 2130903680, 2130903994, 2130904074, 2130904091 };
	public static final int[] attrsj6 = { 2130903632 };
	public static final int[] attrsl6 = { 2130903156 };
	public static final int[] attrsn6 = { 16842970, 16843039, 16843296, 16843364, 2130903272, 2130903334, 2130903415, 2130903575, 2130903607, 2130903677, 2130903975, 2130903976, 2130904009, 2130904010,
			2130904115, 2130904124, 2130904315 };
	public static final int[] attrso6 = { 2130903361, 2130903362, 2130903363, 2130903364, 2130903365, 2130903367, 2130903368, 2130903369, 2130903370, 2130903371 };
	public static final int[] attrsz6 = { 2130903350, 2130903351, 2130903352, 2130903353, 2130903354, 2130903355, 2130903356, 2130904025, 2130904028, 2130904108, 2130904109 };
	public static final int[] attrsA6 = { 16842766, 16842788, 16843078, 16843486, 16843487, 2130903577, 2130903578, 2130903671, 2130903672, 2130904237, 2130904238, 2130904239, 2130904240, 2130904241,
			2130904245, 2130904246, 2130904247, 2130904251, 2130904282, 2130904283, 2130904284, 2130904286 };
	public static final int[] attrsB6 = { 2130904070, 2130904071, 2130904072 };
	public static final int[] attrsC6 = { 16843039, 2130903090, 2130903112, 2130903134, 2130903137, 2130903138, 2130903465, 2130903820 };
	public static final int[] attrsL6 = { 16842930, 16843126, 16843131, 16843362, 2130903951 };
	public static final int[] attrsM6 = { 16842960, 2130903341 };
	public static final int[] attrsN6 = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
	public static final int[] attrsO6 = { 16843161 };
	public static final int[] attrsP6 = { 2130903416 };
	public static final int[] attrsQ6 = { 16843044, 16843045, 16843074, 2130904060, 2130904082, 2130904129, 2130904130, 2130904134, 2130904242, 2130904243, 2130904244, 2130904281, 2130904288, 2130904289 };
	public static final int[] attrsR6 = { 2130904304 };
	public static final int[] attrsS6 = { 16842754, 16842994, 16843087 };
	/**
	 * 26 ids. Slots 0 to 21 run without a gap from 2130904137 to 2130904158, so there id =
	 * 2130904137 + slot. Slot 22 is 2130904160, not 2130904159, and a second gap follows at
	 * 2130904161, so the formula fails from slot 22 on.
	 */
	public static final int[] attrsT6 = { 2130904137, 2130904138, 2130904139, 2130904140, 2130904141, 2130904142, 2130904143, 2130904144, 2130904145, 2130904146, 2130904147, 2130904148, 2130904149,
			2130904150, 2130904151, 2130904152, 2130904153, 2130904154, 2130904155, 2130904156, 2130904157, 2130904158, 2130904160, 2130904162, 2130904163, 2130904164 };
	/**
	 * 16 ids. Its last four, 2130903557, 2130903567, 2130904169 and 2130904224, sit at slots 12 to
	 * 15 here. attrsB has the same four at slots 16, 17, 20 and 21, because two other ids come
	 * between them there.
	 */
	public static final int[] attrsu7 = { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903557, 2130903567, 2130904169,
			2130904224 };
	public static final int[] attrsI7 = { 2130904219 };
	/**
	 * Sixty-five entries, so positions 0 through 64 are valid without going out of
	 * range.
	 */
	public static final int[] attrsK7 = { 16842766, 16842906, 16843039, 16843071, 16843088, 2130903173, 2130903174, 2130903175, 2130903176, 2130903177, 2130903178, 2130903179, 2130903180, 2130903181,
			2130903182, 2130903183, 2130903372, 2130903373, 2130903374, 2130903375, 2130903376, 2130903377, 2130903474, 2130903475, 2130903476, 2130903477, 2130903478, 2130903479, 2130903485, 2130903486,
			2130903487, 2130903488, 2130903489, 2130903490, 2130903491, 2130903495, 2130903581, 2130903582, 2130903583, 2130903584, 2130903589, 2130903590, 2130903591, 2130903592, 2130903911, 2130903912,
			2130903913, 2130903914, 2130903915, 2130903944, 2130903945, 2130903946, 2130903964, 2130903965, 2130903966, 2130904025, 2130904028, 2130904094, 2130904095, 2130904096, 2130904097, 2130904098,
			2130904121, 2130904122, 2130904123 };
	public static final int[] attrsW8 = { 16842804, 2130903480, 2130903481 };
	/**
	 * 30 ids. The six consecutive ids 2130903344 to 2130903349 sit at slots 5 to 10 here and at
	 * slots 3 to 8 in attrsa. A slot that reaches one of them in one array misses it by two in the
	 * other.
	 */
	public static final int[] attrsa9 = { 16842927, 16843072, 2130903191, 2130903280, 2130903281, 2130903344, 2130903345, 2130903346, 2130903347, 2130903348, 2130903349, 2130903778, 2130903779, 2130903821,
			2130903829, 2130903874, 2130903875, 2130903951, 2130904116, 2130904118, 2130904119, 2130904255, 2130904259, 2130904260, 2130904261, 2130904262, 2130904263, 2130904264, 2130904266, 2130904267 };
	public static final int[] attrsb9 = { 16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903137 };
	public static final int[] attrsc9 = { 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130904290 };
	public static final int[] attrsd9 = { 16842960, 2130903127, 2130903337, 2130903338, 2130903459, 2130903679, 2130903864, 2130903916, 2130904092, 2130904291, 2130904293 };
	public static final int[] attrse9 = { 2130903341, 2130903989, 2130903990, 2130903991, 2130903992 };
	public static final int[] attrsf9 = { 16842752, 16842970, 2130903901, 2130903904, 2130904234 };
	/**
	 * Three ids. Slot 0, 16842964, also opens attrsk and attrsk3. Slots 1 and 2 hold 2130903137
	 * and 2130903138, which also stand side by side in attrsk3, attrsn2 and attrsC6.
	 */
	public static final int[] attrsg9 = { 16842964, 2130903137, 2130903138 };
	/**
	 * Single entry, the same id that opens attrsa2, attrsb2, attrsd2, attrsX2 and attrsi6. Here only
	 * position 0 is valid.
	 */
	public static final int[] attrsh9 = { 16842948 };
	/**
	 * Three ids. Slot 0, 16842960, also appears at slot 0 of attrsi, attrsM6 and attrsd9 and at
	 * slot 1 of attrsN4 and attrsa2. Slot 1, 16842994, opens attrsg and is slot 1 of attrsS6.
	 */
	public static final int[] attrsi9 = { 16842960, 16842994, 16842995 };

}
