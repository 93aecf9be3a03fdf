#!/usr/bin/perl
# Rewrites an AAR's res/ dir (in place) so that aapt v1 accepts what aapt2 accepted. Usage: aapt1-compat.pl RESDIR...
use strict; use warnings; use File::Find;
for my $res (@ARGV) {
  my (@values, @others);
  find(sub { return unless /\.xml$/; my $d = $File::Find::dir;
             if ($d =~ m{/values[^/]*$}) { push @values, $File::Find::name } else { push @others, $File::Find::name } }, $res);
  my %macro;
  for my $f (@values) {                     # <macro name="x">value</macro> (aapt2 only): collect
    my $t = slurp($f);
    while ($t =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}gs) { $macro{$1} = $2; }
  }
  for my $f (@values, @others) {
    my $t = slurp($f); my $o = $t;
    if (%macro) {
      $t =~ s{<macro\s+name="[^"]+"\s*>.*?</macro>\s*}{}gs;                 # drop macro definitions
      for (1..5) { last unless $t =~ s{\@macro/([A-Za-z0-9_.]+)}{ exists $macro{$1} ? $macro{$1} : "\@macro/$1" }ge; }
    }
    if ($f =~ m{/values[^/]*/[^/]+$}) {
      $t =~ s{<id\s+name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;     # <id name=x/> -> <item type=id>
      $t =~ s{<id\s+name="([^"]*)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
      $t =~ s{<dimen\s+name="([^"]*)"\s*>\s*(-?[0-9.]+%p?)\s*</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
      $t =~ s{(<attr\b[^>]*name="android:[^"]*"[^>]*>)}{ my $x=$1; $x =~ s/\s+format="[^"]*"//; $x }ge;  # no format on android: attrs
    } else {
      $t =~ s{"\@id/}{"\@+id/}g;                                              # forward id references
    }
    if ($t ne $o) { open(my $h, '>', $f) or die "$f: $!"; print $h $t; close $h; }
  }
}
sub slurp { my $f = shift; local $/; open(my $h, '<', $f) or die "$f: $!"; my $t = <$h>; close $h; return $t; }
