wing model
CADDB junit data
node id given
element id given
coordinates
       8
       1 0.00000E+00 0.00000E+00 0.00000E+00
       2 2.00000E+01 0.00000E+00 0.00000E+00
       3 1.20000E+01 4.00000E+01 0.00000E+00
       4 3.20000E+01 4.00000E+01 0.00000E+00
       5 2.40000E+01 8.00000E+01 0.00000E+00
       6 4.40000E+01 8.00000E+01 0.00000E+00
     101 1.50000E+01 2.00000E+01 0.00000E+00
     102 2.70000E+01 6.00000E+01 0.00000E+00
part 1
structure
quad4
       2
       1       1       2       4       3
       2       3       4       6       5
part 2
aero control points
point
       2
     101     101
     102     102
